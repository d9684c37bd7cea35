/*
 * Undoable command that changes a server module's enable and deploy flags and, optionally, its
 * setting through the configuration working copy. Execute reads the module's current flags, and
 * its current setting when a new one is supplied, before calling updateServerModule; undo feeds
 * those saved values back through the same call. Redo reruns execute, so the previous state is
 * captured again each time.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
class HdpModuleModifyCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			HdpModuleModifyCommand.class);

	private IHdpServerConfigurationWorkingCopy configuration;
	private IHdpServerModuleWorkingCopy moduleWorkingCopy;
	private boolean enable;
	private boolean deploy;
	private IHdpServerSettingWorkingCopy moduleSetting;
	/**
	 * These three are filled by execute from the module working copy and read by undo, so they
	 * hold meaningful values only after execute has run.
	 */
	private boolean previousEnable;
	private boolean previousDeploy;
	private IHdpServerSettingWorkingCopy previousModuleSetting;

	public HdpModuleModifyCommand(IHdpServerConfigurationWorkingCopy workingCopy,
			IHdpServerModuleWorkingCopy moduleWorkingCopy, boolean enable, boolean deploy,
			IHdpServerSettingWorkingCopy moduleSetting) {
		this.configuration = workingCopy;
		this.moduleWorkingCopy = moduleWorkingCopy;
		this.enable = enable;
		this.deploy = deploy;
		this.moduleSetting = moduleSetting;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		try {
			this.previousEnable = this.moduleWorkingCopy.isEnable();
			this.previousDeploy = this.moduleWorkingCopy.needDeploy();
			// The setting is saved only when one will be replaced; with a null moduleSetting,
			// previousModuleSetting stays null and undo passes null back, matching the forward
			// call. The clone is taken before updateServerModule runs, so it holds the setting as
			// it was before the update.
			if (this.moduleSetting != null)
				this.previousModuleSetting = this.moduleWorkingCopy.getModuleSettingWorkingCopy()
						.cloneCopy();
			this.configuration.updateServerModule(this.moduleWorkingCopy, this.enable, this.deploy,
					this.moduleSetting);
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
			this.configuration.updateServerModule(this.moduleWorkingCopy, this.previousEnable,
					this.previousDeploy, this.previousModuleSetting);
			// Clearing drops the snapshot once applied; the next execute sets it again when a
			// setting is supplied.
			this.previousModuleSetting = null;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "undo", "Fail undo", e);
			throw new ExecutionException("Fail undo: " + e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

}
