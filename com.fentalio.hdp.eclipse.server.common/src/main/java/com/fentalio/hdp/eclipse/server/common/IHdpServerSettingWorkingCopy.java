/*
 * Editable server setting: writes deploy and typed properties, resets to defaults, takes its
 * values from another setting, clones itself, and hands out working copies of its services and
 * named sub-settings.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerSettingWorkingCopy extends IHdpServerSetting
{
    public void setDeployPropertyValue(String name, String value);
    public void setSettingPropertyValue(EHdpPropertyType type, String name, String value);
    public void setDefault();
    public void set(IHdpServerSetting setting);
    public void setServerServiceDefault();
    public IHdpServerSettingWorkingCopy cloneCopy();
    public IHdpServerServiceWorkingCopy[] getServerServicesWorkingCopy();
    public IHdpServerSubSettingWorkingCopy getSubSettingWorkingCopy(String name);
}
