/*
 * Wraps the delegate from createHdpServerDeployModifyCommand as an undoable operation, sharing the
 * ModifyDeployPropertyCommand label with HdpServerDefaultCommand.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that changes one deploy property of a module.
 */
public final class HdpServerDeployModifyCommand extends AbstractHdpCommand {
	/**
	 * Name and value go to the factory unchecked.
	 */
	public HdpServerDeployModifyCommand(IHdpServerModuleWorkingCopy wc, String propertyName, String propertyValue) {
		super(Messages.ModifyDeployPropertyCommand, IHdpCoreCommand.coreCommand.createHdpServerDeployModifyCommand(wc, propertyName, propertyValue));
	}
}
