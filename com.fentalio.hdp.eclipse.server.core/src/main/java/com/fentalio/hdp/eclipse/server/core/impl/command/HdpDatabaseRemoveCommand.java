/*
 * Undoable command that removes one database from a configuration working copy and puts the same
 * object back on undo. Redo runs execute again; failures in either direction are logged as severe
 * and rethrown as an ExecutionException with the original cause.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
class HdpDatabaseRemoveCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpDatabaseRemoveCommand.class);

	private IHdpServerConfigurationWorkingCopy configuration;
	/**
	 * Only the object is kept, not its index in the list, so undo passes nothing but this
	 * reference to addDatabase.
	 */
	private IHdpDatabase database;

	public HdpDatabaseRemoveCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase database) {
		this.configuration = workingCopy;
		this.database = database;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			// Execute saves no state; the database given to the constructor is all undo needs.
			this.configuration.removeDatabase(this.database);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail execute", e);
			throw new ExecutionException("Fail execute: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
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
			// Undo is the inverse call to execute: removeDatabase forward, addDatabase back, with
			// the same argument.
			this.configuration.addDatabase(this.database);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}
}
