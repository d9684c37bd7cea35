/*
 * Hands out SSH shell connections that share this executor's log file, SSH directory and password
 * resolver. Each connection opens its session through connectSession. That method connects one
 * session at a time per executor and remembers every host that failed. Later attempts for such a
 * host throw at once, with no network call. The password is cached only after a successful
 * connect.
 */
package com.fentalio.hdp.shell.impl;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.fentalio.hdp.shell.IPasswordResolver;
import com.fentalio.hdp.shell.IShellConnect;

import java.io.File;
import java.util.HashSet;

final class ShellExecutorImpl implements IShellExecutor {
	private File logFile;
	private File sshDir;
	private IPasswordResolver passwordResolver;

	/** 连接失败的主机列表, 以便快速失败 */
	private HashSet<String> failedHosts = new HashSet();

	public ShellExecutorImpl(File logFile, File sshDir, IPasswordResolver passwordResolver) {
		this.logFile = logFile;
		this.sshDir = sshDir;
		this.passwordResolver = passwordResolver;
	}

	public final IShellConnect createShellConnect(String host, int port, String user, String shellInitCommand) {
		return new ShellConnectImpl(this, this.logFile, this.sshDir, host, port, user, this.passwordResolver, shellInitCommand);
	}

	public final boolean isSupport(String host, int port) {
		return true;
	}

	public final boolean isLocal() {
		return false;
	}

	/**
	 * Nothing here removes a host from failedHosts, so one failure makes the host fail fast for
	 * the rest of this executor's life.
	 */
	final synchronized void connectSession(Session session, String host, SessionUserInfo cache) throws JSchException {
		if (this.failedHosts.contains(host))
			throw new JSchException(new StringBuilder("Host:").append(host).append(" connection failed earlier").toString());
		try {
			session.connect();
			// cache may be null, in which case nothing is cached.
			if (cache != null)
				cache.cachePassword();
		} catch (JSchException error) {
			// The host is recorded before the original exception is rethrown unchanged.
			this.failedHosts.add(host);
			throw error;
		}
	}
}
