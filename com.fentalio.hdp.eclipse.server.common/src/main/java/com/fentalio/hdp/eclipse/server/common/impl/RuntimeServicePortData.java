/*
 * Describes one port of a runtime service: its name, a default port number, and the sub-setting
 * and property fields that locate its setting. All values are set once by the package-private
 * constructor and read back unchanged through the IHdpRuntimeServicePort getters.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;

final class RuntimeServicePortData implements IHdpRuntimeServicePort {
    private String portName;
    /**
     * Any int is accepted, and nothing here limits it to a valid port range.
     */
    private int defaultValue;
    private String subSettingName;
    private EHdpPropertyType propertyType;
    private String propertyName;
    private String propertyValue;

    /**
     * Performs no validation, so null strings or a null property type are stored as passed.
     */
    RuntimeServicePortData(String portName, int defaultValue, String subSettingName, EHdpPropertyType propertyType, String propertyName, String propertyValue) {
        super();
        this.portName = portName;
        this.defaultValue = defaultValue;
        this.subSettingName = subSettingName;
        this.propertyType = propertyType;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    @Override
    public final String getPortName() {
        return portName;
    }

    @Override
    public final int getDefaultValue() {
        return defaultValue;
    }

    @Override
    public final String getSubSettingName() {
        return subSettingName;
    }

    @Override
    public final EHdpPropertyType getPropertyType() {
        return propertyType;
    }

    @Override
    public final String getPropertyName() {
        return propertyName;
    }

    @Override
    public final String getPropertyValue() {
        return propertyValue;
    }
}
