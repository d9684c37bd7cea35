/*
 * Typed property names and values of one sub-setting on the server.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerSubSetting
{
    public String[] getPropertyNames(EHdpPropertyType type);
    public String getPropertyValue(EHdpPropertyType type, String name);
}
