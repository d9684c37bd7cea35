/*
 * A remote deploy node that adds connection settings (port, user, profile script), a remote server
 * directory and a list of JDK infos, and derives its deploy paths from the directory and user. The
 * root deploy path is worked out on first request and cached. setHost, setRemoteServerDirectory,
 * reset and copyFrom drop the cache, so the next request works it out again.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy;

final class RemoteDeployNodeWorkingCopy extends DeployNodeWorkingCopy
		implements IHdpRuntimeDeployRemoteNodeWorkingCopy {

	private String runtimeName;
	private int remotePort;
	private String remoteUser;
	private String remoteProfileScript;
	private String remoteServerDirectory;
	private IHdpJDKInfo[] remoteServerJDKInfos;
	/**
	 * null means the root path has not been worked out since the last change that dropped it.
	 */
	private String cachedRootDeployPath;

	/**
	 * Defaults: port 22, the JVM's user.name as user, directory "~/.shdp" and an empty JDK array;
	 * the host inherited as "localhost" is replaced with null.
	 */
	RemoteDeployNodeWorkingCopy(String runtimeName) {
		super();
		this.remotePort = 22;
		this.remoteUser = System.getProperty("user.name"); //$NON-NLS-1$
		this.remoteServerDirectory = "~/.shdp"; //$NON-NLS-1$
		this.runtimeName = runtimeName;
		this.remoteServerJDKInfos = new IHdpJDKInfo[0];
		super.setHost(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode#isRemote()
	 */
	@Override
	public final boolean isRemote() {
		// Constant true, which makes DeployConfigurationWorkingCopy skip the local availability
		// check.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy#
	 * setHost(java.lang. String)
	 */
	@Override
	public final void setHost(String strHost) {
		super.setHost(strHost);
		// Drops the cache so the next root path request works it out again.
		cachedRootDeployPath = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # getRemotePort()
	 */
	@Override
	public final int getRemotePort() {
		return this.remotePort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # setRemotePort(int)
	 */
	@Override
	public final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # getRemoteUser()
	 */
	@Override
	public final String getRemoteUser() {
		return this.remoteUser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # setRemoteUser(java.lang.String)
	 */
	@Override
	public final void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # getRemoteProfileScript()
	 */
	@Override
	public final String getRemoteProfileScript() {
		return this.remoteProfileScript;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # setRemoteProfileScript(java.lang.String)
	 */
	@Override
	public final void setRemoteProfileScript(String strProfileScript) {
		this.remoteProfileScript = strProfileScript;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # getRemoteServerDirectory()
	 */
	@Override
	public final String getRemoteServerDirectory() {
		return this.remoteServerDirectory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # setRemoteServerDirectory(java.lang.String)
	 */
	@Override
	public final void setRemoteServerDirectory(String serverDirectory) {
		// The cached root path is dropped when the directory changes.
		this.remoteServerDirectory = serverDirectory;
		cachedRootDeployPath = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # getRemoteServerJDKInfos()
	 */
	@Override
	public final IHdpJDKInfo[] getRemoteServerJDKInfos() {
		return this.remoteServerJDKInfos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy
	 * # setRemoteServerJDKInfos( com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo
	 * [])
	 */
	@Override
	public final void setRemoteServerJDKInfos(IHdpJDKInfo[] jdkInfos) {
		// Stores the given array reference as it is.
		this.remoteServerJDKInfos = jdkInfos;
	}

	@Override
	public final String getRuntimeRemoteRootDeployPath() {
		if (this.cachedRootDeployPath != null)
			return this.cachedRootDeployPath;

		String strDirectory = getRemoteServerDirectory();

		// Only a leading "~/" is expanded. Example: "~/.shdp" with user "dev" gives substring
		// "/.shdp" and then "/home/dev/.shdp"; "/opt/hdp" stays as it is. The directory must be
		// non-null.
		if (strDirectory.startsWith("~/")) //$NON-NLS-1$
		{
			String pathAfterTilde = strDirectory.substring(1);
			strDirectory = "/home/" + getRemoteUser() + pathAfterTilde; //$NON-NLS-1$
		}

		this.cachedRootDeployPath = strDirectory;
		return this.cachedRootDeployPath;
	}

	@Override
	public final String getRuntimeRemoteDeployPath() {
		// Example: root "/home/dev/.shdp" and runtime name "r1" give
		// "/home/dev/.shdp/Runtimes/r1".
		return getRuntimeRemoteRootDeployPath() + "/Runtimes/" + runtimeName; //$NON-NLS-1$
	}

	@Override
	public final String getRemoteMavenBuildToolPath() {
		String strRemoteRootPath = this.getRuntimeRemoteRootDeployPath();

		// Example: root "/home/dev/.shdp" gives "/home/dev/.shdp/.maven".
		return strRemoteRootPath + "/.maven"; //$NON-NLS-1$
	}

	@Override
	final void reset() {
		super.reset();

		// Runs after the base reset so the next path request recomputes from the current settings.
		this.cachedRootDeployPath = null;
	}

	@Override
	final void copyFrom(DeployNodeWorkingCopy src) {
		super.copyFrom(src);

		// From a plain source only the host and JDK fields are taken; the remote fields and the
		// cache keep their current values.
		if (!src.isRemote())
			return;

		RemoteDeployNodeWorkingCopy srcRemote = (RemoteDeployNodeWorkingCopy) src;
		this.remotePort = srcRemote.remotePort;
		this.remoteUser = srcRemote.remoteUser;
		this.remoteProfileScript = srcRemote.remoteProfileScript;
		this.remoteServerDirectory = srcRemote.remoteServerDirectory;
		// The JDK array is shared with the source, not copied.
		this.remoteServerJDKInfos = srcRemote.remoteServerJDKInfos;
		this.cachedRootDeployPath = null;
	}

	@Override
	public final boolean isSame(IHdpRuntimeDeployNode src) {
		// The host must match and the source must be remote, and then only the server directories
		// are compared; port, user and profile script are ignored.
		if (!super.isSame(src))
			return false;
		if (!src.isRemote())
			return false;

		RemoteDeployNodeWorkingCopy srcRemote = (RemoteDeployNodeWorkingCopy) src;

		return this.remoteServerDirectory.equals(srcRemote
				.getRemoteServerDirectory());
	}

}
