/*
 * Replaces the server info items of a configuration working copy, then has the engine API reset
 * the external cluster init script for that configuration. execute saves the current item array,
 * sets the new one and calls IHdpEngine.API.resetExternalClusterInitScript. undo puts the saved
 * array back when one exists, and redo reruns execute. Exceptions are logged at SEVERE and
 * rethrown as an ExecutionException.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SetServerInfoItemsCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SetServerInfoItemsCommand.class);

	private IHdpServerConfigurationWorkingCopy configurationWorkingCopy;
	private IHdpServerInfoItem[] infoItems;
	
	/**
	 * Array returned by the getter before the change. It is null until execute runs, which undo
	 * treats as nothing to restore.
	 */
	private IHdpServerInfoItem[] previousInfoItems;
	
	public SetServerInfoItemsCommand(
			IHdpServerConfigurationWorkingCopy configurationWorkingCopy,
			IHdpServerInfoItem[] infoItems) {
		this.configurationWorkingCopy = configurationWorkingCopy;
		this.infoItems = infoItems;

		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// Captured first, so if setting the items or the reset throws afterwards, undo still
			// has the earlier array to restore.
			this.previousInfoItems = configurationWorkingCopy.getServerInfoItems();
			
			configurationWorkingCopy.setServerInfoItems(infoItems);
			
			// Called after the new items are stored, so the configuration passed in already holds
			// them.
			IHdpEngine.API.resetExternalClusterInitScript(configurationWorkingCopy);
			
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
			if (previousInfoItems != null) {				
				configurationWorkingCopy.setServerInfoItems(previousInfoItems);
			}
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
