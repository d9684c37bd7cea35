/*
 * Describes a runtime module without changing it: its identity, version data, deploy types,
 * distributions, system limits, display flags and its runtime setting. Callers read the module
 * setting and version data from it and build property configurations through it. Both
 * configuration getters can fail with HdpRuntimeConfigurationException.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.util.Map;

public interface IHdpRuntimeModule
{
    public String getName();
    public String getDescription();
    public boolean isService();
    public IHdpDeployType[] getAvailableDeployTypes();
    public String[] getVersions();
    public String getImageName();
    public String getVersionPrefix();
    public String getVersionSuffix();
    public String getMaxVersion();
    public String getUrlName();
    public String getUrlPath();
    public IHdpRuntimeDistribution[] getDistributions();
    public boolean isLocalAvailable(IHdpDeployType type);
    public boolean isSystemServerOnly();
    public String[] getSystems();
    public boolean isDefaultServerEnable();
    public boolean isVisible();
    public boolean hasSettings();
    public int getDisplayOrder();
    public String getInstalledVersion();
    public IHdpRuntimeSetting getModuleSetting();
    public Map<String,IHdpPropertyConfiguration> getPropertyConfigurations() throws HdpRuntimeConfigurationException;
    /**
     * Unlike getPropertyConfigurations, this lookup is scoped by a sub-setting name; both return
     * maps keyed by string.
     */
    public Map<String,IHdpPropertyConfiguration> getDefaultPropertyConfigurations(String subSettingName) throws HdpRuntimeConfigurationException;

}
