/*
 * Describes a runtime service: display data, enable and optional flags, the typed property and
 * sub-setting it is tied to, its ports, and how many servers it may run.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeService
{
    public String getServiceName();
    public String getServiceDescription();
    public String getServiceImageName();
    public boolean isDefaultEnable();
    public boolean isOptional();
    public String getSubSettingName();
    public EHdpPropertyType getPropertyType();
    public String getPropertyName();
    public String getPropertyValue();
    public IHdpRuntimeServicePort[] getRuntimeServicePorts();
    public boolean isMultipleServers();
    /**
     * Default server count, read alongside isMultipleServers.
     */
    public int getDefaultNumOfServers();
}
