/*
 * Changes which server hosts a configuration working copy selects, picking one of three actions
 * from the two flags given at construction. execute checks selectAll first, so when both flags are
 * true all hosts are selected and useDefaults is ignored. With only useDefaults set, the
 * configuration sets up its default hosts; with neither set, selectServerHosts is called with
 * false. redo repeats execute, and failures are logged at SEVERE and wrapped in an
 * ExecutionException.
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

class SelectServerHostsCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SelectServerHostsCommand.class);

	private IHdpServerConfigurationWorkingCopy configurationWorkingCopy;
	/**
	 * Takes precedence over useDefaults in execute.
	 */
	private boolean selectAll = false;
	/**
	 * Only consulted when selectAll is false.
	 */
	private boolean useDefaults = false;
	
	public SelectServerHostsCommand(
			IHdpServerConfigurationWorkingCopy configurationWorkingCopy,
			boolean selectAll, boolean useDefaults) {
		this.configurationWorkingCopy = configurationWorkingCopy;
		this.selectAll = selectAll;
		this.useDefaults = useDefaults;
		
		this.configurationWorkingCopy = configurationWorkingCopy;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			if (selectAll) {
				configurationWorkingCopy.selectServerHosts(true);
			} else {			
				if (useDefaults) {
					configurationWorkingCopy.setupDefaultServerHosts();
				} else {
					// Neither flag is set: this is the same call as the select-all branch, with
					// false instead of true.
					configurationWorkingCopy.selectServerHosts(false);
				}
			}
			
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
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
