/*
 * Editable remote node that extends the read-only remote node directly rather than
 * IHdpRuntimeDeployNodeWorkingCopy. For that reason it declares its own JDK working path, version
 * and host accessors.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployRemoteNodeWorkingCopy extends IHdpRuntimeDeployRemoteNode {

	String getJDKWorkingPath();

	void setJDKWorkingPath(String jdkWorkingPath);

	String getJDKWorkingVersion();

	void setJDKWorkingVersion(String jdkWorkingVersion);

	void setHost(String host);

	void setRemotePort(int port);

	void setRemoteUser(String remoteUser);

	void setRemoteProfileScript(String remoteProfileScript);

	void setRemoteServerDirectory(String remoteServerDirectory);

	/**
	 * Replaces the whole JDK list in one call.
	 */
	void setRemoteServerJDKInfos(IHdpJDKInfo[] remoteServerJDKInfos);

}
