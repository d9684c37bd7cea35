/*
 * Creates IShell objects by asking an internally owned ShellConnectFactoryImpl for a connection
 * and wrapping it through ShellCreator with the stored output streams. Every configuration getter
 * and setter delegates to that inner factory, so the same rule applies: configure before the first
 * createShell, because the inner factory fixes its executors at that point.
 */
package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IPasswordResolver;
import com.fentalio.hdp.shell.IShell;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.IShellFactory;
import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.impl.command.ShellCreator;

import java.io.File;
import java.io.OutputStream;

/**
 * Shell Factory Implementation 
 *
 */
final class ShellFactoryImpl implements IShellFactory {
	/**
	 * Handed unchanged to every shell created by createShell.
	 */
	private OutputStream stdOut;
	private OutputStream stdErr;
	
	/**
	 * Created in the constructor and never replaced, so all settings live there rather than in
	 * this class.
	 */
	private ShellConnectFactoryImpl factory;
	
	/**
	 * Instantiates a new shell factory impl.
	 *
	 * @param stdOut the standard output
	 * @param stdErr the standard error
	 */
	public ShellFactoryImpl(OutputStream stdOut, OutputStream stdErr) {
		this.stdOut = stdOut;
		this.stdErr = stdErr;
		this.factory = new ShellConnectFactoryImpl();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setLogFile(File file) {
		this.factory.setLogFile(file);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setforceLocalHost(String[] forceLocalHosts) {
		this.factory.setforceLocalHost(forceLocalHosts);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String[] getforceLocalHost() {
		return this.factory.getforceLocalHost();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getCygwinHome() {
		return this.factory.getCygwinHome();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setCygwinHome(String cygwinHome) {
		this.factory.setCygwinHome(cygwinHome);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getSshConfigDir() {
		return this.factory.getSshConfigDir();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setSshConfigDir(File sshConfigDir) {
		this.factory.setSshConfigDir(sshConfigDir);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IPasswordResolver getPasswordResolver() {
		return this.factory.getPasswordResolver();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setPasswordResolver(IPasswordResolver passwordResolver) {
		this.factory.setPasswordResolver(passwordResolver);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IShell createShell(String host, int port, String user, String shellInitCommand) throws ShellException {
		// Throws ShellException when no executor accepts the host and port, and no shell is
		// created then.
		IShellConnect connect = this.factory.createShellConnect(host, port, user, shellInitCommand);
		// All shells from this factory share the same stdOut and stdErr streams.
		return ShellCreator.createShell(connect, this.stdOut, this.stdErr);
	}
}
