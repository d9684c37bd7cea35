/*
 * Wraps adding one module to a server working copy as an undoable command. execute passes the
 * module as the only entry of the add array to modifyModules, and undo passes it as the only entry
 * of the remove array. redo simply runs execute again. Any failure from the working copy is logged
 * at SEVERE and rethrown as an ExecutionException that keeps the original message and cause, so
 * the caller sees a failed operation rather than an OK status.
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

class AddModuleCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(AddModuleCommand.class);

	private IServerWorkingCopy serverWorkingCopy;
	private IModule module;
	
	public AddModuleCommand(
			IServerWorkingCopy serverWorkingCopy, IModule module) {
		this.serverWorkingCopy = serverWorkingCopy;
		this.module = module;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// The remove array is null because this step only adds. The monitor is handed through
			// so modifyModules can report progress.
			this.serverWorkingCopy.modifyModules(new IModule[] { this.module }, null, monitor);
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
			// Mirrors execute with the arrays swapped, taking the same single module back out of
			// the working copy.
			this.serverWorkingCopy.modifyModules(null, new IModule[] { this.module }, monitor);
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
