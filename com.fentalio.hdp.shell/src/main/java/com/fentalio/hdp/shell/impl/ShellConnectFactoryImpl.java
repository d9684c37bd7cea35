/*
 * Holds the shell settings and picks an executor for each host. On first use it builds, once, a
 * LocalShellExecutor followed by an SSH ShellExecutorImpl from the current settings; later
 * requests go to the first executor whose isSupport accepts the host and port. Because the
 * executors copy the settings when built, the setters must run before the first createShellConnect
 * or isLocal call, and later changes do not reach them.
 */
package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IPasswordResolver;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.IShellConnectFactory;
import com.fentalio.hdp.shell.ShellException;

import java.io.File;
import java.util.ArrayList;

/**
 * The Shellconnect Factory Implementation
 *
 */
final class ShellConnectFactoryImpl implements IShellConnectFactory {
	private String[] forceLocalHosts;
	private File logFile;
	private String cygwinHome;
	/**
	 * Default is the .ssh_shdp directory in the user's home.
	 */
	private File sshConfigDir = new File(System.getProperty("user.home"), ".ssh_shdp");
	private IPasswordResolver passwordResolver;
	
	/**
	 * Filled once by getExecutors; empty means not built yet.
	 */
	private ArrayList<IShellExecutor> executors = new ArrayList<IShellExecutor>(3);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setLogFile(File file) {
		// The parent directory is created when missing; if that fails, logging is switched off by
		// storing null instead of the file.
		if (file != null) {
    		boolean isOk = false;
    		File dir = file.getParentFile();
    		// a file without a parent directory lives in the working directory
    		isOk = dir == null || dir.exists();
    		if (!isOk) {
    			isOk = dir.mkdirs();
    		}
    		if (!isOk) {
    			this.logFile = null;
    		} else {
    			this.logFile = file;
    		}
    	} else {
    		this.logFile = file;
    	}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IShellConnect createShellConnect(String host, int port, String user, String shellInitCommand) throws ShellException {
		// Order decides ties: the local executor is asked first, so a host it accepts never
		// reaches the SSH executor.
		IShellExecutor[] shellExecutors = getExecutors();
		IShellExecutor[] allExecutors = shellExecutors;
		
		IShellExecutor[] candidates = shellExecutors;
		
		int i = shellExecutors.length;
		for (int j = 0; j < i; j++) {
			IShellExecutor executor;
			if ((executor = candidates[j]).isSupport(host, port)) {
				return executor.createShellConnect(host, port, user, shellInitCommand);
			}
		}
		// Reached when no executor accepts the host and port.
		throw new ShellException("Cannot find shell");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setforceLocalHost(String[] hosts) {
		this.forceLocalHosts = hosts;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String[] getforceLocalHost() {
		return this.forceLocalHosts;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getCygwinHome() {
		return this.cygwinHome;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setCygwinHome(String cygwinHome) {
		this.cygwinHome = cygwinHome;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getSshConfigDir() {
		return this.sshConfigDir;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setSshConfigDir(File sshConfigDir) {
		this.sshConfigDir = sshConfigDir;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IPasswordResolver getPasswordResolver() {
		return this.passwordResolver;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setPasswordResolver(IPasswordResolver passwordResolver) {
		this.passwordResolver = passwordResolver;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isLocal(String host, int port) {
		IShellExecutor[] shellExecutors = getExecutors();
		
		int i = shellExecutors.length;
		for (int j = 0; j < i; j++) {
			IShellExecutor executor;
			if ((executor = shellExecutors[j]).isSupport(host, port)) {
				return executor.isLocal();
			}
		}
		// False also when no executor accepts the host and port.
		return false;
	}
	
	/**
	 * Synchronized so that concurrent first calls build the list only once; each call returns a
	 * fresh array copy.
	 */
	private synchronized IShellExecutor[] getExecutors() {
		if (!this.executors.isEmpty()) { 
			return this.executors.toArray(new IShellExecutor[this.executors.size()]);
		}
		
		addExecutor(new LocalShellExecutor(this.forceLocalHosts, this.cygwinHome, this.logFile));
		addExecutor(new ShellExecutorImpl(this.logFile, this.sshConfigDir, this.passwordResolver));
		return this.executors.toArray(new IShellExecutor[this.executors.size()]);
	}
	
	private void addExecutor(IShellExecutor executor) {
		this.executors.add(executor);
	}
}
