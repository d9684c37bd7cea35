package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that stores the external cluster host, port, user, profile scripts, working
 * dir and init script in a configuration working copy.
 */
public class HdpServerExternalClusterCommand extends AbstractHdpCommand {
	public HdpServerExternalClusterCommand(IHdpServerConfigurationWorkingCopy wc, 
			String host, 
			int port, 
			String user, 
			String profileScripts, 
			String workingDir, 
			String initScript) {
		// All values are passed to the delegate as given.
		super(Messages.ExternalClusterCommand, IHdpCoreCommand.coreCommand.createServerExternalClusterCommand(wc, host, port, 
				user, profileScripts, workingDir, initScript));
	}
}
