/*
 * A server component placed on hosts; per-host queries give the server count, default count and
 * installed version. It may wrap a runtime service.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerComponent
{
    public String getComponentName();
    public String getComponentDescription();
    public boolean isService();
    public IHdpRuntimeService getRuntimeService();
    public String[] getRuntimeHosts();
    public String[] getServerHosts();
    public int getNumOfServers(String host);
    public String getinstalledVersion(String host);
    public int getDefaultNumOfServers(String host);
}
