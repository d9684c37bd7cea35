/*
 * Describes one install type: a name, a description, a client-only flag and its module names. All
 * values are set once in the package-private constructor and are only read afterwards.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;

final class InstallType implements IHdpInstallType {
    private String name;
    
    private String description;
    
    private boolean clientOnly;
    
    private String[] moduleNames;

    InstallType(String name, String description, boolean clientOnly,
            String[] moduleNames) {
        this.name = name;
        this.description = description;
        this.clientOnly = clientOnly;
        // The array is stored and returned as given, so any change the caller makes to it shows
        // through getModuleNames.
        this.moduleNames = moduleNames;
    }
    
    /**
     * 
     * @see IHdpInstallType#getName()
     */
    public final String getName() {
        return this.name;
    }

    /**
     * 
     * @see IHdpInstallType#getDescription()
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * 
     * @see IHdpInstallType#isClientOnly()
     */
    public final boolean isClientOnly() {
        return this.clientOnly;
    }

    /**
     * 
     * @see IHdpInstallType#getModuleNames()
     */
    public final String[] getModuleNames() {
        return this.moduleNames;
    }

    /**
     * An install type with an empty module list is an external cluster.
     * @see IHdpInstallType#isExternalCluster()
     */
    public final boolean isExternalCluster() {
        // Only a non-null, zero-length array counts as external. For example, new String[0] gives
        // true, while null or {"core"} give false.
        if (moduleNames != null && moduleNames.length == 0) {
            return true;
        }
        return false;
    }
}
