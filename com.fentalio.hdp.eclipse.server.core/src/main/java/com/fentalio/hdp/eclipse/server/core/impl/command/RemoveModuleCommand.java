/*
 * Removes one module from a server working copy and puts it back on undo, the mirror image of the
 * add-module command. execute calls modifyModules with a null add array and the module as the only
 * removed entry. undo calls it with the module as the only added entry, and redo reruns execute.
 * Exceptions from the working copy are logged at SEVERE and wrapped in an ExecutionException that
 * keeps the cause.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;

class RemoveModuleCommand implements IHdpCommand  {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(RemoveModuleCommand.class);
	
	private IServerWorkingCopy serverWorkingCopy;
	private IModule module;
	
	public RemoveModuleCommand(
			IServerWorkingCopy serverWorkingCopy, IModule module) {
		this.serverWorkingCopy = serverWorkingCopy;
		this.module = module;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// The add array is null because this step only removes. Nothing about the module's
			// state is captured first; undo works only from the module reference held in the
			// field.
			this.serverWorkingCopy.modifyModules(null, new IModule[] { this.module }, monitor);
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail to execute", e);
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
			// Re-adds the module kept since construction; no other part of its earlier state is
			// recorded.
			this.serverWorkingCopy.modifyModules(new IModule[] { this.module }, null, monitor);
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail to undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
