/*
 * Declares a factory holding connection settings: log file, forced-local hosts, Cygwin home, SSH
 * config directory and password resolver. It builds IShellConnect objects from a host, port, user
 * and init command, and isLocal takes the same host and port pair.
 */
package com.fentalio.hdp.shell;

import java.io.File;

public interface IShellConnectFactory {
	public void setLogFile(File logFile);
	public String[] getforceLocalHost();
	public void setforceLocalHost(String[] forceLocalHost);
	public String getCygwinHome();
	public void setCygwinHome(String cygwinHome);
	public File getSshConfigDir();
	public void setSshConfigDir(File sshConfigDir);
	public IPasswordResolver getPasswordResolver();
	public void setPasswordResolver(IPasswordResolver resolver);
	public boolean isLocal(String host, int port);
	public IShellConnect createShellConnect(String host, int port, String user,
			String shellInitCommand) throws ShellException;
}
