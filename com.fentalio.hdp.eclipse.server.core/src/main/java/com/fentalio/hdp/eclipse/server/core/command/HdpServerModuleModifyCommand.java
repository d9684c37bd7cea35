package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes the enabled and required flags of a module. history is the
 * setting working copy that the delegate also receives.
 */
public final class HdpServerModuleModifyCommand extends AbstractHdpCommand {
	public HdpServerModuleModifyCommand(IHdpServerConfigurationWorkingCopy wc, IHdpServerModuleWorkingCopy wc2, 
			boolean enabled, boolean required, IHdpServerSettingWorkingCopy history) {
		super(Messages.ModifyHdpModuleCommand, IHdpCoreCommand.coreCommand.createHdpModuleModifyCommand(wc, wc2, enabled, required, history));
	}
}
