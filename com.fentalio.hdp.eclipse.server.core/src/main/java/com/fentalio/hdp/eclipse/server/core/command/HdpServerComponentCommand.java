package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that sets the name, description and port of a server component.
 */
public final class HdpServerComponentCommand extends AbstractHdpCommand {
	public HdpServerComponentCommand(IHdpServerComponentWorkingCopy wc, String name, String description, int port) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerComponentCommand(wc, name, description, port));
	}
}
