/*
 * Describes one runtime service as a fixed record. The constructor takes every attribute in one
 * call, and each IHdpRuntimeService getter returns the stored field unchanged. The class is final
 * and its constructor is package-private, so only code in this package can create instances, and
 * no method here reassigns a field afterwards. The service's ports are held as
 * IHdpRuntimeServicePort entries, the interface RuntimeServicePortData implements.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;

final class RuntimeServiceData implements IHdpRuntimeService {
    private String serviceName;
    private String serviceDescription;
    private String serviceImageName;
    private boolean defaultEnable;
    private boolean optional;
    /**
     * These four fields, sub-setting, property type, name and value, have the same shape as the
     * four on each port entry.
     */
    private String subSettingName;
    private EHdpPropertyType propertyType;
    private String propertyName;
    private String propertyValue;
    /**
     * Nothing links this flag to defaultNumOfServers, and any int, including zero or negatives, is
     * kept as given.
     */
    private boolean multipleServers;
    private int defaultNumOfServers;
    private IHdpRuntimeServicePort[] runtimeServicePorts;

    /**
     * There are no null or range checks, and arguments are stored in the order received.
     */
    RuntimeServiceData(String serviceName, String serviceDescription, String serviceImageName, boolean defaultEnable, boolean optional,
                       String subSettingName, EHdpPropertyType propertyType, String propertyName, String propertyValue, boolean multipleServers,
                       int defaultNumOfServers, IHdpRuntimeServicePort[] runtimeServicePorts) {
        super();
        this.serviceName = serviceName;
        this.serviceDescription = serviceDescription;
        this.serviceImageName = serviceImageName;
        this.defaultEnable = defaultEnable;
        this.optional = optional;
        this.subSettingName = subSettingName;
        this.propertyType = propertyType;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.multipleServers = multipleServers;
        this.defaultNumOfServers = defaultNumOfServers;
        // The array is kept by reference, not copied, so if the caller later changes its elements,
        // getRuntimeServicePorts shows those changes.
        this.runtimeServicePorts = runtimeServicePorts;
    }

    @Override
    public final String getServiceName() {
        return serviceName;
    }

    @Override
    public final String getServiceDescription() {
        return serviceDescription;
    }

    @Override
    public final String getServiceImageName() {
        return serviceImageName;
    }

    @Override
    public final boolean isDefaultEnable() {
        return defaultEnable;
    }

    @Override
    public final boolean isOptional() {
        return optional;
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

    @Override
    public final boolean isMultipleServers() {
        return multipleServers;
    }

    @Override
    public final int getDefaultNumOfServers() {
        return defaultNumOfServers;
    }

    @Override
    public final IHdpRuntimeServicePort[] getRuntimeServicePorts() {
        // Returns the same array reference the constructor received, and writes to it affect this
        // object.
        return runtimeServicePorts;
    }
}
