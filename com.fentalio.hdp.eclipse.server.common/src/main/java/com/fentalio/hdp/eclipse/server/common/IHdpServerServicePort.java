/*
 * A runtime service port together with its server-side port number.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerServicePort
{
    public IHdpRuntimeServicePort getRuntimeServicePort();
    public int getValue();
}
