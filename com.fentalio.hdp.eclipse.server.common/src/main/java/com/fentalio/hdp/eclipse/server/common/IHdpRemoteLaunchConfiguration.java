/*
 * Settings for launching on one remote host: port, user, profile script, and server and runtime
 * paths.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRemoteLaunchConfiguration {

	boolean hasServerServices();

	String getRemoteHost();

	int getRemotePort();

	String getRemoteUser();

	String getRemoteProfileScript();

	String getRemoteServerPath();

	String getRemoteRuntimePath();
}
