/*
 * Wraps the delegate from createHdpDatabaseAddCommand, given a configuration working copy and a
 * database, as an undoable operation labelled with the AddHdpDatabaseCommand message.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpDatabaseAddCommand extends AbstractHdpCommand {
	public HdpDatabaseAddCommand(IHdpServerConfigurationWorkingCopy wc,
			IHdpDatabase database) {
		super(Messages.AddHdpDatabaseCommand, IHdpCoreCommand.coreCommand
				.createHdpDatabaseAddCommand(wc, database));
	}
}
