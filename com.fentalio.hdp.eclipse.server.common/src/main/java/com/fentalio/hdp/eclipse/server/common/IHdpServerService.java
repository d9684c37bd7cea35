/*
 * Pairs a runtime service with its ports as configured on the server.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerService
{
    public IHdpRuntimeService getRuntimeService();
    public IHdpServerServicePort[] getServerServicePorts();
}
