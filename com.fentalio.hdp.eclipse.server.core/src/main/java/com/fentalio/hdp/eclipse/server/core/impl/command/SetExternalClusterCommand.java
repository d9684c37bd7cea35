/*
 * Replaces the six external cluster fields of a configuration working copy as one undoable step:
 * host, port, user, profile scripts, working directory and init script. execute reads all six
 * current values into the previous fields, and only then writes the new ones. undo writes the
 * saved values back in the same order. redo reruns execute, taking a new snapshot each time. Any
 * exception is logged at SEVERE and rethrown as an ExecutionException.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SetExternalClusterCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SetExternalClusterCommand.class);

	private IHdpServerConfigurationWorkingCopy configurationWorkingCopy;

	/**
	 * Target values are fixed at construction and written unchanged on every execute or redo.
	 */
	private String host;
	private int port;
	private String user;
	private String profileScripts;
	private String workingDir;
	private String initScript;
	
	/**
	 * Snapshot filled by execute and read by undo. These fields hold their type defaults, null for
	 * the strings and 0 for the port, until execute has run.
	 */
	private String previousHost;
	private int previousPort;
	private String previousUser;
	private String previousProfileScripts;
	private String previousWorkingDir;
	private String previousInitScript;
	
	public SetExternalClusterCommand(
			IHdpServerConfigurationWorkingCopy configurationWorkingCopy,
			String host, int port, String user, 
			String profileScripts, String workingDir, String initScript) {
		
		this.configurationWorkingCopy = configurationWorkingCopy;
		
		this.host = host;
		this.port = port;
		this.user = user;
		this.profileScripts = profileScripts;
		this.workingDir = workingDir;
		this.initScript = initScript;
		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			
			// All getters run before any setter, so an exception while reading is wrapped before
			// the configuration has been touched.
			this.previousHost = configurationWorkingCopy.getExternalClusterHost();
			this.previousPort = configurationWorkingCopy.getExternalClusterPort();
			this.previousUser = configurationWorkingCopy.getExternalClusterUser();
			this.previousProfileScripts = configurationWorkingCopy.getExternalClusterProfileScripts();
			this.previousWorkingDir = configurationWorkingCopy.getExternalClusterWorkingDir();
			this.previousInitScript = configurationWorkingCopy.getExternalClusterInitScript();

			// Setters run in a fixed order. If one throws, the fields written before it already
			// hold the new values while the later ones keep the old ones.
			configurationWorkingCopy.setExternalClusterHost(host);
			configurationWorkingCopy.setExternalClusterPort(port);
			configurationWorkingCopy.setExternalClusterUser(user);
			configurationWorkingCopy.setExternalClusterProfileScripts(profileScripts);
			configurationWorkingCopy.setExternalClusterWorkingDir(workingDir);
			configurationWorkingCopy.setExternalClusterInitScript(initScript);
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail execute", e);
			throw new ExecutionException("Fail execute: " + e.getMessage(), e);
		}
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "redo", "");
		
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "undo", "");
		
		try {
			
			// Restores in the same order that execute writes. previousPort is an int, so if
			// execute has never run, undo sets the port to 0.
			configurationWorkingCopy.setExternalClusterHost(previousHost);
			configurationWorkingCopy.setExternalClusterPort(previousPort);
			configurationWorkingCopy.setExternalClusterUser(previousUser);
			configurationWorkingCopy.setExternalClusterProfileScripts(previousProfileScripts);
			configurationWorkingCopy.setExternalClusterWorkingDir(previousWorkingDir);
			configurationWorkingCopy.setExternalClusterInitScript(previousInitScript);
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
