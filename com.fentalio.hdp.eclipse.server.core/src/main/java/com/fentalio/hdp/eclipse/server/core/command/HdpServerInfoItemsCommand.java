/*
 * Wraps the delegate from createServerInfoItemsCommand, given a configuration working copy and the
 * new item array, as an undoable operation reusing the ExternalClusterCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;

public class HdpServerInfoItemsCommand extends AbstractHdpCommand {
	public HdpServerInfoItemsCommand(IHdpServerConfigurationWorkingCopy wc, IHdpServerInfoItem[] newItems) {
		super(Messages.ExternalClusterCommand, IHdpCoreCommand.coreCommand.createServerInfoItemsCommand(wc, newItems));
	}
}
