/*
 * A named sub-setting holding typed properties, listed by type and then read by type plus name.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeSubSetting
{
    public String getName();
    public String getDescription();
    public boolean isServerPropertyOnly();
    public String[] getPropertyNames(EHdpPropertyType type);
    public String getPropertyValue(EHdpPropertyType type, String name);
}
