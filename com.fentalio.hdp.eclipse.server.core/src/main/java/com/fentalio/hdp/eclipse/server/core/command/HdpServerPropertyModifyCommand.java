package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes one module property. The earlier value is kept so the change can be undone.
 */
public final class HdpServerPropertyModifyCommand extends AbstractHdpCommand {
	public HdpServerPropertyModifyCommand(IHdpServerModuleWorkingCopy wc, String subSettingName, 
			EHdpPropertyType propertyType, String propertyName, String propertyValue) {
		super(Messages.ModifySettingPropertyCommand, IHdpCoreCommand.coreCommand.createHdpServerPropertyModifyCommand(wc, subSettingName, propertyType, propertyName, propertyValue));
	}
}
