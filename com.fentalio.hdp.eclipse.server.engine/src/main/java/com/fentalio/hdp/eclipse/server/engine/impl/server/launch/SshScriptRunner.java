/*
 * Runs one command array on a remote host over SSH and returns the exit code, or -1 when anything
 * is thrown. Host, port and user come from the remote launch configuration. The shell is created,
 * given the environment and opened, then runs the command with or without the output monitor.
 * Afterwards the shell and then the writer are closed whatever happened, so an instance serves a
 * single run.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRemoteLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.Writer;
import java.util.Map;

class SshScriptRunner {
	
	/** The logger. */
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(SshScriptRunner.class);

	/** The writer. */
	private Writer output;
	
	/** The monitor. */
	private IShellOutputMonitor monitor;
	
	/** The remote config. */
	private IHdpRemoteLaunchConfiguration remoteConfig;
	
	/** The env. */
	private Map<String, String> env;
	
	/** The command. */
	private String[] command;
	
	public SshScriptRunner(Writer output, IShellOutputMonitor monitor, IHdpRemoteLaunchConfiguration remoteConfig, Map<String, String> env, String[] command) {
		this.output = output;
		this.monitor = monitor;
		this.remoteConfig = remoteConfig;
		this.env = env;
		this.command = command;
	}
	
	/**
	 * Runs the command on the remote host over SSH.
	 * 
	 * @return the exit code, or -1 if the execution failed
	 */
	public final int execute() {

		ISshShell sshShell = null;
		
		int ret;

		try {

			logger.log(HdpLogger.INFO, "run", "shell execute start");

			String host = remoteConfig.getRemoteHost();
			int port = remoteConfig.getRemotePort();
			String user = remoteConfig.getRemoteUser();

			// The same writer receives both standard output and error.
			sshShell = IHdpEngine.API.createSshShell(host, port, user, null, output, output);

			sshShell.setEnv(env);
			
			sshShell.open();
			logger.log(HdpLogger.INFO, "run", "execute " + ServerLaunchTask.joinArguments(command));
			
			// A null monitor selects the plain execute call, so executeWithMonitor is reached only
			// with a real monitor.
			if(monitor == null) {
				ret = sshShell.execute(command, output, output);
			} else {
				ret = sshShell.executeWithMonitor(command, output, output, monitor);
			}
			
			logger.log(HdpLogger.INFO, "run", "shell execute finish, exit code: " + ret);

		}catch (final Throwable t) {
			// Catching Throwable means connection, authentication and command failures all end as
			// -1 here rather than propagating.
			logger.log(HdpLogger.SEVERE, "run", "SSH execute exception: " + t.getMessage(), t);
			logger.log(HdpLogger.INFO, "run", "shell execute exception, exit code: -1");

			ret = -1;
			
		} finally {
			
			// Each close has its own try, so a failing shell close still lets the writer close,
			// and neither can change ret.
			try {
				if(sshShell != null) {
					sshShell.close();
				}
			} catch(Exception e) {}

			try {
				if(output != null) {
					output.close();
				}
			} catch(Exception e) {}
			
		}
		
		return ret;
	
	}
		
}
