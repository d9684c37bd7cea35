/*
 * Runs one command array through a local shell from the engine API, with the given environment and
 * optional output monitor, and returns the shell's exit code or -1 when anything is thrown. The
 * one writer takes both streams and is closed when execute ends, so an instance serves a single
 * run.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.Writer;
import java.util.Map;

class LocalScriptRunner {
	
	/** The logger. */
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(LocalScriptRunner.class);

	/** The writer. */
	private Writer output;
	
	/** The monitor. */
	private IShellOutputMonitor monitor;
	
	/** The env. */
	private Map<String, String> env;
	
	/** The command. */
	private String[] command;
	
	public LocalScriptRunner(Writer output, IShellOutputMonitor monitor, Map<String, String> env, String[] command) {
		this.output = output;
		this.monitor = monitor;
		this.env = env;
		this.command = command;
	}
	
	/**
	 * Runs the command in a local shell.
	 * 
	 * @return the exit code, or -1 if the execution failed
	 */
	public final int execute() {

		int ret;

		try {

			logger.log(HdpLogger.INFO, "execute", "shell execute start");

			// Passing output twice sends both the standard output and the error of the script to
			// the same writer.
			ILocalShell shellCommand = IHdpEngine.API.createLocalShell(output, output);

			shellCommand.setEnv(env);

			logger.log(HdpLogger.INFO, "execute", "execute " + ServerLaunchTask.joinArguments(command));
			
			ret = shellCommand.executeScript(command, monitor);
			
			logger.log(HdpLogger.INFO, "run", "shell execute finish, exit code: " + ret);

		}catch (final Throwable t) {
			// Catching Throwable turns errors as well as exceptions into the -1 result, so nothing
			// propagates to the caller.
			logger.log(HdpLogger.SEVERE, "execute", "SSH execute exception: " + t.getMessage(), t);
			logger.log(HdpLogger.INFO, "run", "shell execute exception, exit code: -1");

			ret = -1;
			
		} finally {
			
			// The writer is closed on both paths, and a failure to close is swallowed so it cannot
			// replace ret.
			try {
				if(output != null) {
					output.close();
				}
			} catch(Exception e) {}
			
		}
		
		return ret;
	
	}
		
}
