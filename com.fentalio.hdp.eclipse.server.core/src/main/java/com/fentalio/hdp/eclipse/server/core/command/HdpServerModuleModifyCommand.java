package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes the enable and deploy flags of a module. moduleSetting is the
 * setting working copy that the delegate also receives.
 */
public final class HdpServerModuleModifyCommand extends AbstractHdpCommand {
	public HdpServerModuleModifyCommand(IHdpServerConfigurationWorkingCopy configWorkingCopy, IHdpServerModuleWorkingCopy moduleWorkingCopy, 
			boolean enable, boolean deploy, IHdpServerSettingWorkingCopy moduleSetting) {
		super(Messages.ModifyHdpModuleCommand, IHdpCoreCommand.coreCommand.createHdpModuleModifyCommand(configWorkingCopy, moduleWorkingCopy, enable, deploy, moduleSetting));
	}
}
