package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that rebuilds the default services. The flags choose selectAll and
 * useDefaults.
 */
public final class HdpServerDefaultServicesCommand extends AbstractHdpCommand {
	public HdpServerDefaultServicesCommand(IHdpServerConfigurationWorkingCopy wc, boolean selectAll, boolean useDefaults) {
		super(Messages.ServerServiceCommand, IHdpCoreCommand.coreCommand.createServerDefaultServicesCommand(wc, selectAll, useDefaults));
	}
}
