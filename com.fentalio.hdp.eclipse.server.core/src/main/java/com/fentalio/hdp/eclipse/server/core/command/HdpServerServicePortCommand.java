/*
 * Wraps the delegate from createServerServicePortCommand, given a service working copy, a name and
 * a port, as an undoable operation under the ServerServiceCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public final class HdpServerServicePortCommand extends AbstractHdpCommand {
	public HdpServerServicePortCommand(IHdpServerServiceWorkingCopy wc, String name, int port) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerServicePortCommand(wc, name, port));
	}
}
