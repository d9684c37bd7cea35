/*
 * Editable sub-setting: sets typed property values, resets to defaults, and clones itself into
 * another working copy.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerSubSettingWorkingCopy extends IHdpServerSubSetting
{
    public void setPropertyValue(EHdpPropertyType type, String name, String value);
    public void setDefault();
    public IHdpServerSubSettingWorkingCopy cloneCopy();
}
