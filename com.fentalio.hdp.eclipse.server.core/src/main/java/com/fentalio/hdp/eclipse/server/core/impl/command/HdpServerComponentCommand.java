/*
 * Applies the host replacement through putHost on the component working copy and reverses it by
 * calling putHost again with the hosts swapped. Execute records how many servers the old host had
 * before the change, and undo passes that count back for the old host; redo reruns execute and
 * reads the count afresh.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Undoable command that replaces oldHost by newHost, with numOfServers servers, within a component.
 */
class HdpServerComponentCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			HdpServerComponentCommand.class);

	private IHdpServerComponentWorkingCopy component;
	private String oldHost;
	/**
	 * Set only by execute; undo passes it as the count for the restored host.
	 */
	private int previousServerCount;
	private String newHost;
	private int numOfServers;

	public HdpServerComponentCommand(IHdpServerComponentWorkingCopy component,
			String oldHost, String newHost, int numOfServers) {
		this.component = component;
		this.oldHost = oldHost;
		this.newHost = newHost;
		this.numOfServers = numOfServers;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			// With a null oldHost, no count is read, and previousServerCount keeps its earlier
			// value, which starts at zero.
			if (this.oldHost != null)
				this.previousServerCount = this.component
						.getNumOfServers(this.oldHost);
			// Example: old host a with 3 servers, new host b, numOfServers 5: execute reads 3 and
			// calls putHost(a, b, 5); undo then calls putHost(b, a, 3).
			this.component.putHost(this.oldHost, this.newHost, this.numOfServers);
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
			// Host arguments are swapped relative to execute, and the count is the saved one
			// rather than numOfServers.
			this.component.putHost(this.newHost, this.oldHost,
					this.previousServerCount);
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;

	}

}
