/*
 * Server-side values for a runtime setting: deploy properties by name, typed setting properties,
 * sub-settings looked up by name, and server services. Names are listed first, and each value is
 * then fetched.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerSetting
{
    public IHdpRuntimeSetting getRuntimeSetting();
    public String[] getDeployPropertyNames();
    public String getDeployPropertyValue(String name);
    public String[] getSettingPropertyNames(EHdpPropertyType type);
    public String getSettingPropertyValue(EHdpPropertyType type, String name);
    public String[] getSubSettingNames();
    public IHdpServerService[] getServerServices();
    public IHdpServerSubSetting getSubSetting(String name);
}
