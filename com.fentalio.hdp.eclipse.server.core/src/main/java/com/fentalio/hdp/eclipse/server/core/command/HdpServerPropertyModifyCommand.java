package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes one module property. oldVal is kept so the change can be undone.
 */
public final class HdpServerPropertyModifyCommand extends AbstractHdpCommand {
	public HdpServerPropertyModifyCommand(IHdpServerModuleWorkingCopy wc, String name, 
			EHdpPropertyType type, String oldVal, String newVal) {
		super(Messages.ModifySettingPropertyCommand, IHdpCoreCommand.coreCommand.createHdpServerPropertyModifyCommand(wc, name, type, oldVal, newVal));
	}
}
