/*
 * Base for undoable Eclipse operations that hold a label and hand execution and undo to an
 * IHdpCommand delegate built by the core command factory; subclasses only choose the label and the
 * delegate.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractHdpCommand extends AbstractOperation {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			AbstractHdpCommand.class);
	private IHdpCommand command;

	/**
	 * Package-private, so only the wrappers in this package can create it; the delegate is stored
	 * as given.
	 */
	AbstractHdpCommand(String label, IHdpCommand command) {
		super(label);
		this.command = command;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		return command.execute(monitor, info);
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		logger.log(HdpLogger.FINEST, "redo", "");
		// Redo re-runs execute, so the delegate's own redo method is not called from here.
		return execute(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		logger.log(HdpLogger.FINEST, "undo", "");
		return command.undo(monitor, info);
	}
}
