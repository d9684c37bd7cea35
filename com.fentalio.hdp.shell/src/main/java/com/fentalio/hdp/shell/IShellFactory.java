/*
 * Declares the same settings as IShellConnectFactory except isLocal, but builds IShell objects,
 * and only createShell declares ShellException.
 */
package com.fentalio.hdp.shell;

import java.io.File;

public interface IShellFactory {
	public void setLogFile(File logFile);
	public void setforceLocalHost(String[] forceLocalHost);
	public String[] getforceLocalHost();
	public String getCygwinHome();
	public void setCygwinHome(String cygwinHome);
	public File getSshConfigDir();
	public void setSshConfigDir(File sshConfigDir);
	public IPasswordResolver getPasswordResolver();
	public void setPasswordResolver(IPasswordResolver resolver);
	public IShell createShell(String host, int port, String user, String shellInitCommand) throws ShellException;
}
