/*
 * Wraps the delegate from createServerDefaultServicePortCommand for a setting working copy as an
 * undoable operation under the ServerServiceCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpServerDefaultServicePortCommand extends AbstractHdpCommand {
	public HdpServerDefaultServicePortCommand(IHdpServerSettingWorkingCopy wc) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerDefaultServicePortCommand(wc));
	}
}
