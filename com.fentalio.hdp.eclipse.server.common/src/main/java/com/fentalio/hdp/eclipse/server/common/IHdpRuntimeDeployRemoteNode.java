/*
 * Remote deploy node. It adds a connection port and user, a profile script, a server directory,
 * the list of available JDKs, root and runtime deploy paths, and a remote Maven build tool path.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployRemoteNode extends IHdpRuntimeDeployNode {

	int getRemotePort();

	String getRemoteUser();

	String getRemoteProfileScript();

	String getRemoteServerDirectory();

	IHdpJDKInfo[] getRemoteServerJDKInfos();

	String getRuntimeRemoteRootDeployPath();

	String getRuntimeRemoteDeployPath();

	String getRemoteMavenBuildToolPath();
}
