// Stand-in of the WTP server working copy, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * An editable copy of a server (of none, when new) with a delegate of its own; it shares the
 * behaviour of its server, and save() writes it back.
 */
public class ServerWorkingCopy extends Server implements IServerWorkingCopy {
	private Server original;

	ServerWorkingCopy(ServerType type, Server original) {
		super(type);
		this.original = original;
		if (original != null) {
			attributes.putAll(original.attributes);
			runtime = original.runtime;
			configuration = original.configuration;
			modules.addAll(original.modules);
		}
	}

	@Override
	public boolean isWorkingCopy() {
		return true;
	}

	@Override
	synchronized ServerBehaviourDelegate getBehaviourDelegate(IProgressMonitor monitor) {
		return original == null ? null : original.getBehaviourDelegate(monitor);
	}

	@Override
	public void setServerConfiguration(IFolder configuration) {
		this.configuration = configuration;
	}

	@Override
	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException {
		getDelegate().modifyModules(add, remove, monitor);
		changeModules(add, remove);
	}

	/** Saves the server configuration (when the type has one and its folder is set), then the server. */
	@Override
	public IServer save(boolean force, IProgressMonitor monitor) throws CoreException {
		// force is ignored in this stub; WTP rejects a save over later changes unless force is
		// true.
		if (type.hasServerConfiguration() && configuration != null)
			getDelegate().saveConfiguration(monitor);
		if (original == null) {
			original = new Server(type);
			Registry.servers.add(original);
		}
		original.update(this);
		return original;
	}
}
