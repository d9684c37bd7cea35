/*
 * Lets callers clear hosts, put a host with its server count given an old host name too, and set a
 * host's installed version.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerComponentWorkingCopy extends IHdpServerComponent
{
    public void clearHosts();
    public void putHost(String oldHost, String host, int numOfServers);
    public void setInstalledVersion(String host, String version);
}
