/*
 * Wraps the delegate from createModuleRemoveCommand, given a server working copy and a module, as
 * an undoable operation under the RemoveModuleCommand label.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.core.internal.Messages;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;

public final class ModuleRemoveCommand extends AbstractHdpCommand {
	public ModuleRemoveCommand(IServerWorkingCopy wc, IModule module) {
		super(Messages.RemoveModuleCommand, IHdpCoreCommand.coreCommand.createModuleRemoveCommand(wc, module));
	}
}
