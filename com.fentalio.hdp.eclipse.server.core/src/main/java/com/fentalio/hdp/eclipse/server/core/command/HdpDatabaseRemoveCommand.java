/*
 * Wraps the delegate from createHdpDatabaseRemoveCommand, given a configuration working copy and a
 * database, as an undoable operation labelled with the RemoveHdpDatabaseCommand message.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpDatabaseRemoveCommand extends AbstractHdpCommand {
	public HdpDatabaseRemoveCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase database) {
		super(Messages.RemoveHdpDatabaseCommand, IHdpCoreCommand.coreCommand.createHdpDatabaseRemoveCommand(wc, database));
	}
}
