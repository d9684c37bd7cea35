/*
 * Editable settings of a deploy node: a host name plus installed and working JDK path and version.
 * A plain instance always reports itself as not remote and starts with host "localhost" and the
 * other fields null. The installed JDK values have package-private setters only, while the working
 * ones are public. RemoteDeployNodeWorkingCopy extends it and overrides isRemote, setHost, isSame,
 * copyFrom and reset.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;

class DeployNodeWorkingCopy implements IHdpRuntimeDeployNodeWorkingCopy {

    private String host;
    private String jdkInstalledPath;
    private String jdkWorkingPath;
    private String jdkInstalledVersion;
    private String jdkWorkingVersion;

    /**
     * Only the host gets a default; the JDK paths and versions start null.
     */
    public DeployNodeWorkingCopy() {
        this.host = "localhost"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#getHost()
     */
    @Override
    public String getHost() {
        return this.host;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#setHost(java.lang.
     * String)
     */
    @Override
    public void setHost(String strHost) {
        // No cache to drop here; the remote subclass's override also clears its cached root path.
        this.host = strHost;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode#isRemote()
     */
    @Override
    public boolean isRemote() {
        // Constant false; DeployConfigurationWorkingCopy relies on it to apply the local
        // availability check.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * getJDKInstalledPath()
     */
    @Override
    public String getJDKInstalledPath() {
        return this.jdkInstalledPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * getJDKInstalledVersion()
     */
    @Override
    public String getJDKInstalledVersion() {
        return this.jdkInstalledVersion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * getJDKWorkingPath()
     */
    @Override
    public String getJDKWorkingPath() {
        return this.jdkWorkingPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * setJDKWorkingPath(java.lang.String)
     */
    @Override
    public void setJDKWorkingPath(String strWorkingPath) {
        this.jdkWorkingPath = strWorkingPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * getJDKWorkingVersion()
     */
    @Override
    public String getJDKWorkingVersion() {
        return this.jdkWorkingVersion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
     * setJDKWorkingVersion(java.lang.String)
     */
    @Override
    public void setJDKWorkingVersion(String strWorkingVersion) {
        this.jdkWorkingVersion = strWorkingVersion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode#isSame(com.fentalio.hdp.eclipse.
     * server.common.IHdpRuntimeDeployNode)
     */
    @Override
    public boolean isSame(IHdpRuntimeDeployNode other) {
        // Only hosts are compared, with case-sensitive String.equals, so the JDK fields play no
        // part.
        return this.host.equals(other.getHost());
    }

    /**
     * Copies all five fields; the remote subclass calls this first and then copies its own fields.
     */
    void copyFrom(DeployNodeWorkingCopy src) {
        this.host = src.host;
        this.jdkInstalledPath = src.jdkInstalledPath;
        this.jdkWorkingPath = src.jdkWorkingPath;
        this.jdkInstalledVersion = src.jdkInstalledVersion;
        this.jdkWorkingVersion = src.jdkWorkingVersion;
    }

    /**
     * No state to reset here; the remote override calls this and then drops its cached root path.
     */
    void reset() {

    }

    /**
     * Package-private, so only this package records the installed JDK path.
     */
    final void setJDKInstalledPath(String jdkInstalledPath) {
        this.jdkInstalledPath = jdkInstalledPath;
    }

    /**
     * Package-private like the installed path setter.
     */
    final void setJDKInstalledVersion(String jdkInstalledVersion) {
        this.jdkInstalledVersion = jdkInstalledVersion;
    }

}
