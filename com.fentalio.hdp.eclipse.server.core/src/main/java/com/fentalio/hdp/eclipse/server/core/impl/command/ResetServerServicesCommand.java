/*
 * Resets every service working copy of a server setting to its defaults. execute fetches the array
 * of service working copies from the setting working copy and calls setDefaults on each in turn,
 * and redo repeats that. No earlier service state is captured by this class.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ResetServerServicesCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(ResetServerServicesCommand.class);

	private IHdpServerSettingWorkingCopy settingWorkingCopy;
	
	public ResetServerServicesCommand(
			IHdpServerSettingWorkingCopy settingWorkingCopy) {
		this.settingWorkingCopy = settingWorkingCopy;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		// The array is fetched fresh on each execute, so a redo resets whatever services the
		// setting holds at that moment. An empty array changes nothing, and OK is still returned.
		IHdpServerServiceWorkingCopy[] serviceWorkingCopies = 
			settingWorkingCopy.getServerServicesWorkingCopy();
		
		// If setDefaults throws for one service, the exception leaves execute as it is, and the
		// services earlier in the array stay reset.
		for (IHdpServerServiceWorkingCopy serviceWorkingCopy : serviceWorkingCopies) {			
			serviceWorkingCopy.setDefaults();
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
		
		return Status.OK_STATUS;
	}
}
