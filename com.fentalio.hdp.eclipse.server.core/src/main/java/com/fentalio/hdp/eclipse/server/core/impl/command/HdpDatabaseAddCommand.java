/*
 * Undoable command that adds one database to a server configuration working copy and removes that
 * same database object on undo. Redo runs execute again, so it adds the database anew; any failure
 * in the configuration call is logged as severe and rethrown as an ExecutionException carrying the
 * cause.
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

class HdpDatabaseAddCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			HdpDatabaseAddCommand.class);

	private IHdpServerConfigurationWorkingCopy configuration;
	/**
	 * The same reference is given to both addDatabase and removeDatabase; the command keeps no
	 * copy of it.
	 */
	private IHdpDatabase database;

	public HdpDatabaseAddCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase database) {
		this.configuration = workingCopy;
		this.database = database;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");

	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			configuration.addDatabase(database);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail execute", e);
			// The original exception stays as the cause and its message is appended, so callers
			// receive the failure rather than OK_STATUS.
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
			configuration.removeDatabase(database);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;

	}

}
