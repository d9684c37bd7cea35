/*
 * One named property value, tagged with its property type and a sub-setting name.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimePropertySetting
{
    public String getName();
    public String getValue();
    public EHdpPropertyType getType();
    public String getSubSetting();
}
