/*
 * Places one runtime service of a server module on a host.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerServiceInfo
{
    public IHdpServerModule getServerModule();
    public IHdpRuntimeService getRuntimeService();
    public String getHost();
}
