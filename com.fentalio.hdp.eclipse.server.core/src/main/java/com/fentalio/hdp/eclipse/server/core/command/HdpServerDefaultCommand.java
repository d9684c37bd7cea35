/*
 * Wraps the delegate from createHdpServerDefaultCommand for a module working copy as an undoable
 * operation under the ModifyDeployPropertyCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpServerDefaultCommand extends AbstractHdpCommand {
	public HdpServerDefaultCommand(IHdpServerModuleWorkingCopy wc) {
		// The one-argument form passes a null name to the factory.
		this(wc, null);
	}

	public HdpServerDefaultCommand(IHdpServerModuleWorkingCopy wc, String name) {
		super(Messages.ModifyDeployPropertyCommand, IHdpCoreCommand.coreCommand
				.createHdpServerDefaultCommand(wc, name));
	}
}
