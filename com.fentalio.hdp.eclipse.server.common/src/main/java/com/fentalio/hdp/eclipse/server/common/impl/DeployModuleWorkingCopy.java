/*
 * Keeps per-module deployment state around a RuntimeModuleWorkingCopy: a working deploy type that
 * callers may set through the interface, and an installed deploy type and version whose setters
 * are package-private, so only code in this package changes them. The module name and both module
 * views come from the same wrapped object.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;

final class DeployModuleWorkingCopy implements IHdpRuntimeDeployModuleWorkingCopy {

    /**
     * Never reassigned; returned both as the read-only and as the working-copy module view.
     */
    private RuntimeModuleWorkingCopy runtimeModule;
    private IHdpDeployType workingDeployType;
    private IHdpDeployType installedDeployType;
    private String installedVersion;

    /**
     * The working deploy type starts as given; the installed deploy type and installedVersion
     * start null.
     */
    DeployModuleWorkingCopy(RuntimeModuleWorkingCopy runtimeModule, IHdpDeployType workingDeployType) {
        super();
        this.runtimeModule = runtimeModule;
        this.workingDeployType = workingDeployType;
        this.installedDeployType = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#getModuleName()
     */
    @Override
    public final String getModuleName() {
        // DeployConfigurationWorkingCopy.copyFrom matches modules between configurations by this
        // value.
        return this.runtimeModule.getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#getRuntimeModule()
     */
    @Override
    public final IHdpRuntimeModule getRuntimeModule() {
        return this.runtimeModule;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#
     * getRuntimeModuleWorkingCopy()
     */
    @Override
    public final IHdpRuntimeModuleWorkingCopy getRuntimeModuleWorkingCopy() {
        // Same object as getRuntimeModule, typed so callers can change its working version.
        return this.runtimeModule;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#
     * getInstalledDeployType()
     */
    @Override
    public final IHdpDeployType getInstalledDeployType() {
        return this.installedDeployType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#
     * getWorkingDeployType()
     */
    @Override
    public final IHdpDeployType getWorkingDeployType() {
        return this.workingDeployType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#
     * setWorkingDeployType(com.fentalio.hdp.eclipse.server.common.IHdpDeployType)
     */
    @Override
    public final void setWorkingDeployType(IHdpDeployType deployType) {
        // null is accepted; DeployConfigurationWorkingCopy then leaves this module out of its
        // active list.
        this.workingDeployType = deployType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy#
     * getInstalledVersion()
     */
    @Override
    public final String getInstalledVersion() {
        return this.installedVersion;
    }

    /**
     * Package-private; DeployConfigurationWorkingCopy.copyFrom clears it and then sets it from a
     * matched source module.
     */
    final void setInstalledVersion(String installedVersion) {
        this.installedVersion = installedVersion;
    }

    /**
     * Package-private, set the same way as the installed version.
     */
    final void setInstalledDeployType(IHdpDeployType installedDeployType) {
        this.installedDeployType = installedDeployType;
    }

}
