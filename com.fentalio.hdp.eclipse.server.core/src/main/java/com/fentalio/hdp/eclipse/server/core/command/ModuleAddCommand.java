/*
 * Wraps the delegate from createModuleAddCommand, given a server working copy and a module, as an
 * undoable operation under the AddModuleCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.core.internal.Messages;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;

public final class ModuleAddCommand extends AbstractHdpCommand {
	public ModuleAddCommand(IServerWorkingCopy wc, IModule module) {
		super(Messages.AddModuleCommand, IHdpCoreCommand.coreCommand.createModuleAddCommand(wc, module));
	}
}
