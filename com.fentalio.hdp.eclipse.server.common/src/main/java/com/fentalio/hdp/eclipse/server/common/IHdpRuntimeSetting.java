/*
 * Exposes a runtime module's settings: services, deploy fields, typed setting properties,
 * sub-settings and info items. Property names are listed per type, and each value is then read by
 * type plus name.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeSetting
{
    public boolean hasSetting();
    public IHdpRuntimeService[] getRuntimeServices();
    public IHdpDeployField[] getDeployFields();
    public IHdpDeployField[] getChangeableDeployFields();
    public boolean isServerPropertyOnly();
    public String[] getSettingPropertyNames(EHdpPropertyType type);
    public String getSettingPropertyValue(EHdpPropertyType type, String name);
    public IHdpRuntimeSubSetting[] getSubSettings();
    public IHdpRuntimeInfoItem[] getRuntimeInfoItems();
}
