/*
 * A named service port with a default number, tied to a typed property within a sub-setting.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeServicePort
{
    public String getPortName();
    public int getDefaultValue();
    public String getSubSettingName();
    public EHdpPropertyType getPropertyType();
    public String getPropertyName();
    public String getPropertyValue();
}
