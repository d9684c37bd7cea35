package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes a module's deploy name and instance.
 */
public final class HdpServerDeployModifyCommand extends AbstractHdpCommand {
	public HdpServerDeployModifyCommand(IHdpServerModuleWorkingCopy wc, String name, String instance) {
		super(Messages.ModifyDeployPropertyCommand, IHdpCoreCommand.coreCommand.createHdpServerDeployModifyCommand(wc, name, instance));
	}
}
