/*
 * A server-side module: enable and deploy flags, the runtime module it is based on, its setting
 * and its components.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerModule
{
    public boolean isEnable();
    public boolean needDeploy();
    public IHdpRuntimeModule getRuntimeModule();
    public IHdpServerSetting getModuleSetting();
    public IHdpServerComponent[] getServerComponents();
}
