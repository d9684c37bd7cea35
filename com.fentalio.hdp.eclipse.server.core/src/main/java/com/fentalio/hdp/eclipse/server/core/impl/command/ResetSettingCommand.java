/*
 * Resets a module's setting, or one named sub-setting of it, to defaults while keeping a clone so
 * undo can put the previous state back. The constructor takes the setting working copy from the
 * module working copy once. execute clones it into backupCopy before any change, then calls
 * setDefault either on the whole setting plus each of its sub-settings, or on the single named
 * sub-setting. undo hands the clone to set and clears it, so a second undo without an execute in
 * between does nothing.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ResetSettingCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(ResetSettingCommand.class);

	private IHdpServerSettingWorkingCopy settingWorkingCopy;
	/**
	 * Snapshot taken at the start of each execute; it is null before the first execute and after
	 * each undo.
	 */
	private IHdpServerSettingWorkingCopy backupCopy;
	
	/**
	 * Null selects the full reset path in execute; any other value names the only sub-setting that
	 * is reset.
	 */
	private String subSettingName = null;
	
	public ResetSettingCommand(
			IHdpServerModuleWorkingCopy moduleWorkingCopy,
			String subSettingName) {
		this.settingWorkingCopy = moduleWorkingCopy.getModuleSettingWorkingCopy();
		this.subSettingName = subSettingName;
		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		try {
			// Cloned before any setDefault call so the snapshot holds the values from before the
			// reset. Because redo re-enters execute, each redo takes a fresh snapshot.
			backupCopy = settingWorkingCopy.cloneCopy();
			
			// without a sub-setting name the whole setting and all its sub-settings are reset
			if (this.subSettingName == null) {
				settingWorkingCopy.setDefault();
				
				for (String subSettingName : settingWorkingCopy.getSubSettingNames()) {
					settingWorkingCopy.getSubSettingWorkingCopy(subSettingName).setDefault();
				}
			} else {
				// With a name, only that sub-setting is reset and the parent's own values stay as
				// they are, yet the backup still covers the whole setting.
				settingWorkingCopy.getSubSettingWorkingCopy(this.subSettingName).setDefault();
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
			if (backupCopy != null) {				
				settingWorkingCopy.set(backupCopy);
			}
			
			// Clearing the snapshot makes a repeated undo a no-op until execute runs again and
			// captures a new one.
			backupCopy = null;
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
	}
}
