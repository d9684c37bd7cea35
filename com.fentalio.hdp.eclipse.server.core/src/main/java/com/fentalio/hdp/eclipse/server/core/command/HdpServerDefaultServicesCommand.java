package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that rebuilds the default services. The flags choose the internal database
 * and perf options.
 */
public final class HdpServerDefaultServicesCommand extends AbstractHdpCommand {
	public HdpServerDefaultServicesCommand(IHdpServerConfigurationWorkingCopy wc, boolean internalDB, boolean perf) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerDefaultServicesCommand(wc, internalDB, perf));
	}
}
