/*
 * Sets one deploy property on a module's setting working copy and remembers the value it replaced,
 * so undo can write it back. execute first reads the current value by name into previousValue,
 * then writes the new value. undo writes previousValue under the same name. redo repeats execute,
 * which reads the value again before overwriting it. Errors from the setting working copy are
 * logged at SEVERE and rethrown as an ExecutionException.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SetDeployPropertyCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SetDeployPropertyCommand.class);

	private IHdpServerModuleWorkingCopy moduleWorkingCopy;

	private String propertyName;
	private String propertyValue;
	/**
	 * Filled only by execute; until then it is null, and undo passes whatever it holds to
	 * setDeployPropertyValue.
	 */
	private String previousValue;
	
	public SetDeployPropertyCommand(
			IHdpServerModuleWorkingCopy moduleWorkingCopy, 
			String propertyName, String propertyValue) {
		
		this.moduleWorkingCopy = moduleWorkingCopy;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// The read must come before the write below, or the captured value would already be
			// the new one. Example: the property holds A and the command value is B; previousValue
			// becomes A, the property becomes B, and undo sets A again.
			this.previousValue = moduleWorkingCopy.getModuleSettingWorkingCopy().getDeployPropertyValue(
					this.propertyName);
			
			moduleWorkingCopy.getModuleSettingWorkingCopy().setDeployPropertyValue(this.propertyName, this.propertyValue);
			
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
			// The setting working copy is looked up from the module working copy again rather than
			// kept, so undo writes to whatever setting the module holds now.
			moduleWorkingCopy.getModuleSettingWorkingCopy().setDeployPropertyValue(
					this.propertyName, this.previousValue);
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
