/*
 * Pairs a runtime service with the deploy types registered for it by key, and remembers which key
 * was flagged as the default.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;

import java.util.HashMap;

class RuntimeServiceHolder {
    private IHdpRuntimeService service;

    private HashMap<String, IHdpDeployType> deployTypes = new HashMap<String, IHdpDeployType>();

    private String defaultTypeKey;

    RuntimeServiceHolder(IHdpRuntimeService service) {
        this.service = service;
    }

    IHdpRuntimeService getService() {
        return service;
    }

    /**
     * Returns an empty string instead of failing when no service is held.
     */
    String getServiceName() {
        String name = "";
        if (service != null) {
            name = service.getServiceName();
        }
        return name;
    }

    /**
     * A repeated key replaces the earlier type. The default key is the last one added with
     * defaultType true; later non-default puts do not clear it.
     */
    void putDeployType(String key, IHdpDeployType deployType,
            boolean defaultType) {
        if (defaultType) {
            defaultTypeKey = key;
        }
        deployTypes.put(key, deployType);
    }

    /**
     * Returns the live map, so changes made by callers affect this holder.
     */
    HashMap<String, IHdpDeployType> getDeployTypes() {
        return deployTypes;
    }

    String getDefaultTypeKey() {
        return defaultTypeKey;
    }
}
