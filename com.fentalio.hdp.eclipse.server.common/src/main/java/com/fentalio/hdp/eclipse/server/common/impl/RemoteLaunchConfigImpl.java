/*
 * Holds remote launch settings: a flag returned by hasServerServices, the remote host, port and
 * user, a profile script, and the server and runtime paths. All of them are supplied once through
 * the constructor and cannot change afterwards.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRemoteLaunchConfiguration;

final class RemoteLaunchConfigImpl implements IHdpRemoteLaunchConfiguration {

	private boolean serverServices;
	private String remoteHost;
	private int remotePort;
	private String remoteUser;
	private String remoteProfileScript;
	private String remoteServerPath;
	private String remoteRuntimePath;

	/**
	 * No argument is checked. Null strings and any port number, including zero or negative, are
	 * stored exactly as given and returned unchanged by the final getters.
	 */
	public RemoteLaunchConfigImpl(boolean serverServices, String remoteHost, int remotePort, String remoteUser,
			String remoteProfileScript, String remoteServerPath, String remoteRuntimePath) {
		
		this.serverServices = serverServices;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.remoteUser = remoteUser;
		this.remoteProfileScript = remoteProfileScript;
		this.remoteServerPath = remoteServerPath;
		this.remoteRuntimePath = remoteRuntimePath;
	}

	@Override
	public final boolean hasServerServices() {
		return serverServices;
	}

	@Override
	public final String getRemoteHost() {
		return remoteHost;
	}

	@Override
	public final int getRemotePort() {
		return remotePort;
	}

	@Override
	public final String getRemoteUser() {
		return remoteUser;
	}

	@Override
	public final String getRemoteProfileScript() {
		return remoteProfileScript;
	}

	@Override
	public final String getRemoteServerPath() {
		return remoteServerPath;
	}

	@Override
	public final String getRemoteRuntimePath() {
		return remoteRuntimePath;
	}

}
