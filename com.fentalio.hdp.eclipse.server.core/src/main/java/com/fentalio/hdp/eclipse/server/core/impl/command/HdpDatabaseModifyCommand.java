/*
 * Undoable command that replaces one database entry in a configuration working copy with another.
 * Execute calls modifyDatabase with the old entry first and the new one second; undo makes the
 * same call with the pair swapped, so both references must stay the same objects between calls.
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
class HdpDatabaseModifyCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpDatabaseModifyCommand.class);

	private IHdpServerConfigurationWorkingCopy configuration;
	private IHdpDatabase oldDatabase;
	/**
	 * Both are kept as given with no copy; undo uses the same two objects in reverse roles.
	 */
	private IHdpDatabase newDatabase;

	public HdpDatabaseModifyCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase oldDatabase,
			IHdpDatabase newDatabase) {
		this.configuration = workingCopy;
		this.oldDatabase = oldDatabase;
		this.newDatabase = newDatabase;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			this.configuration.modifyDatabase(this.oldDatabase, this.newDatabase);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "execute", "Fail execute", e);
			throw new ExecutionException("Fail execute: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "redo", "");
		// Redo repeats the forward call, old to new, rather than replaying any state saved by
		// execute.
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "undo", "");
		try {
			// Example: with old entry X and new entry Y, execute calls modifyDatabase(X, Y) and
			// undo calls modifyDatabase(Y, X).
			this.configuration.modifyDatabase(this.newDatabase, this.oldDatabase);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}
}
