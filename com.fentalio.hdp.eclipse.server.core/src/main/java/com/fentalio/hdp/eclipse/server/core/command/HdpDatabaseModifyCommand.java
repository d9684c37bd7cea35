/*
 * Wraps the delegate from createHdpDatabaseModifyCommand, which receives the working copy with
 * both the old and the new database, as an undoable operation under the ModifyHdpDatabaseCommand
 * label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpDatabaseModifyCommand extends AbstractHdpCommand {
	public HdpDatabaseModifyCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase oldDatabase, IHdpDatabase newDatabase) {
		super(Messages.ModifyHdpDatabaseCommand, IHdpCoreCommand.coreCommand.createHdpDatabaseModifyCommand(wc, oldDatabase, newDatabase));
	}
}
