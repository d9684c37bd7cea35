/*
 * Undoable command that resets a configuration working copy to its default databases, keeping a
 * snapshot of the list it replaced. Execute must run before undo, since undo reads the snapshot
 * that execute stores; redo reruns execute and takes a fresh snapshot of whatever list is current
 * at that moment.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class HdpDatabaseDefaultCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			HdpDatabaseDefaultCommand.class);

	private IHdpServerConfigurationWorkingCopy configuration;
	/**
	 * Filled by execute and null until then.
	 */
	private IHdpDatabase[] savedDatabases;

	public HdpDatabaseDefaultCommand(IHdpServerConfigurationWorkingCopy workingCopy) {
		this.configuration = workingCopy;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			IHdpDatabase[] databases = this.configuration.getDatabases();
			this.savedDatabases = new IHdpDatabase[databases.length];
			// Each saved entry is a new database built from the name, driver, URL, user and
			// password read at execute time, not the original reference.
			for (int i = 0; i < databases.length; ++i)
				this.savedDatabases[i] = IHdpCommon.API.createDatabase(databases[i].getName(),
						databases[i].getDriver(), databases[i].getURL(), databases[i].getUser(),
						databases[i].getPassword());
			this.configuration.defaultDatabases();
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
			// Undo first empties the list, then re-adds the snapshot. Example: with databases A
			// and B before execute, execute saves copies of A and B and loads the defaults; undo
			// removes every default and adds the copies of A and B back in that order.
			IHdpDatabase[] databases = this.configuration.getDatabases();
			for (int i = 0; i < databases.length; ++i)
				this.configuration.removeDatabase(databases[i]);

			for (int i = 0; i < this.savedDatabases.length; ++i)
				this.configuration.addDatabase(this.savedDatabases[i]);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

}
