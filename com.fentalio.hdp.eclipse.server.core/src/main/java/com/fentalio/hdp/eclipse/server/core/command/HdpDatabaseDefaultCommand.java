/*
 * Wraps the delegate from createHdpDatabaseDefaultCommand for a configuration working copy as an
 * undoable operation, reusing the ModifyHdpDatabaseCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpDatabaseDefaultCommand extends AbstractHdpCommand {
	public HdpDatabaseDefaultCommand(IHdpServerConfigurationWorkingCopy wc) {
		super(Messages.ModifyHdpDatabaseCommand, IHdpCoreCommand.coreCommand
				.createHdpDatabaseDefaultCommand(wc));
	}
}
