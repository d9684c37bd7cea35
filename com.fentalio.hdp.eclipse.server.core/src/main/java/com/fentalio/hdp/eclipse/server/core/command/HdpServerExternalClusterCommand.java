package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

/**
 * Undoable operation that stores the external cluster endpoints and security credentials in a
 * configuration working copy.
 */
public class HdpServerExternalClusterCommand extends AbstractHdpCommand {
	public HdpServerExternalClusterCommand(IHdpServerConfigurationWorkingCopy wc, 
			String nameNodeUri, 
			int nameNodeHttpPort, 
			String resourceManagerUri, 
			String securityGroupNames, 
			String securityUserName, 
			String securityPassword) {
		// All values are passed to the delegate as given, including the password.
		super(Messages.ExternalClusterCommand, IHdpCoreCommand.coreCommand.createServerExternalClusterCommand(wc, nameNodeUri, nameNodeHttpPort, 
				resourceManagerUri, securityGroupNames, securityUserName, securityPassword));
	}
}
