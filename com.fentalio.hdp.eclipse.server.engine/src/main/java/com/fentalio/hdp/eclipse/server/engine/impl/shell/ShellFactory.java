/*
 * Creates local shells and SSH shells. For SSH it loads the prompt handler class named by
 * userInfoClassName and makes sure the key directory exists under the user's home. It then binds
 * the handler to host and user and wraps a new, not yet connected ShellSession in ShellCommands.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.ISshShell;

import java.io.File;
import java.io.Writer;

public class ShellFactory {
	
	/**
	 * If this class cannot be loaded, constructed or cast to AbstractUserInfo, createSshShell
	 * falls back to SshPromptHandler.
	 */
	private static String userInfoClassName = "com.fentalio.hdp.eclipse.server.engine.impl.shell.JschDefaultUserInfo";
	
	public static void setUserInfoClassName(String className) {
		userInfoClassName = className;
	}
	
	public static ILocalShell createLocalShell(Writer output, Writer error) {
		return new LocalShell(output, error);
	}
	
	public static ISshShell createSshShell(String sshDirName, String host, int port, String user, String profileScript, Writer output, Writer error) {
		AbstractUserInfo promptHandler;

		
		try {
			Class userCls;
			userCls = Class.forName(userInfoClassName);
			promptHandler = (AbstractUserInfo)userCls.newInstance();
		} catch (Exception e) {
			promptHandler = new SshPromptHandler();
		}
		
		// A null name selects .ssh, so per-host keys and known_hosts default to the .ssh folder in
		// the user's home.
		if(sshDirName == null) {
			sshDirName = ".ssh";
		}
		
		File sshDir; 
		String user_home = System.getProperty("user.home");
		sshDir = new File(user_home, sshDirName);
		if(!sshDir.exists()) {
			sshDir.mkdirs();
		}
		
		promptHandler.configure(host, user);
		ShellSession ssh  = new ShellSession(sshDir, promptHandler, port, profileScript);
		ShellCommands sshShell = new ShellCommands();
		sshShell.init(ssh, output, error);
		
		return sshShell;
	}

}
