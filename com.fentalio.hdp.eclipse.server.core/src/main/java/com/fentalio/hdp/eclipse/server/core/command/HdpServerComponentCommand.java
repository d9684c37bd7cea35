package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that replaces oldHost by newHost in a server component, with numOfServers servers.
 */
public final class HdpServerComponentCommand extends AbstractHdpCommand {
	public HdpServerComponentCommand(IHdpServerComponentWorkingCopy wc, String oldHost, String newHost, int numOfServers) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerComponentCommand(wc, oldHost, newHost, numOfServers));
	}
}
