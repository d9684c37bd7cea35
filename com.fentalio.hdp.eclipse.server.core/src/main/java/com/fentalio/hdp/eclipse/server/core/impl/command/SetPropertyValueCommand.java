/*
 * Sets a typed property inside a named sub-setting of a module's setting and restores the old
 * value on undo. execute reads the current value through getSubSetting, then writes through
 * getSubSettingWorkingCopy with the same type and name. undo writes previousValue back through the
 * working copy, and redo reruns execute. Failures are logged at SEVERE and wrapped in an
 * ExecutionException.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SetPropertyValueCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SetPropertyValueCommand.class);

	private IHdpServerModuleWorkingCopy moduleWorkingCopy;

	private String subSettingName;
	/**
	 * Property type and name together identify the property; both are passed unchanged to the read
	 * in execute and to every write.
	 */
	private EHdpPropertyType propertyType;
	private String propertyName;
	private String propertyValue;
	/**
	 * Set only by execute. undo writes it back as it is, which is null if execute has not run.
	 */
	private String previousValue;
	
	public SetPropertyValueCommand(
			IHdpServerModuleWorkingCopy moduleWorkingCopy, String subSettingName, EHdpPropertyType propertyType,
			String propertyName, String propertyValue) {
		
		this.moduleWorkingCopy = moduleWorkingCopy;
		this.subSettingName = subSettingName;
		this.propertyType = propertyType; 
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// Captured before the write below, so an exception here leaves the property unchanged.
			// Example: the value is x and the command value is y; previousValue becomes x, the
			// property becomes y, and undo sets x again.
			this.previousValue = 
				moduleWorkingCopy.getModuleSettingWorkingCopy().getSubSetting(subSettingName).
				getPropertyValue(this.propertyType, this.propertyName);
			
			// The read goes through getSubSetting but the write through getSubSettingWorkingCopy,
			// both with the same sub-setting name, so undo restores the value that this read
			// returned.
			moduleWorkingCopy.getModuleSettingWorkingCopy().getSubSettingWorkingCopy(subSettingName).setPropertyValue(
					this.propertyType, this.propertyName, this.propertyValue);
			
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
			moduleWorkingCopy.getModuleSettingWorkingCopy().getSubSettingWorkingCopy(subSettingName).setPropertyValue(
					this.propertyType, this.propertyName, this.previousValue);
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
