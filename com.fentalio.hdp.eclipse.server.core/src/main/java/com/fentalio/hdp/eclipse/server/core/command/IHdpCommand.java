/*
 * Contract for the delegates that AbstractHdpCommand runs: its execute and undo call these with
 * the operation's progress monitor and adaptable info, and each returns an IStatus.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IHdpCommand {
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;
}
