// Stand-in of the WTP type ServerDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.Base;

/** The server type's own part of a server (or of a server working copy). */
public abstract class ServerDelegate {
	private IServer server;
	private IServerWorkingCopy serverWC;

	public final void initialize(IServer server) {
		this.server = server;
		this.serverWC = server instanceof IServerWorkingCopy ? (IServerWorkingCopy) server : null;
	}

	/** The server (or the working copy) this delegate belongs to. */
	public final IServer getServer() {
		return server;
	}

	/** The working copy this delegate belongs to, or null. */
	public final IServerWorkingCopy getServerWorkingCopy() {
		return serverWC;
	}

	public abstract IStatus canModifyModules(IModule[] add, IModule[] remove);

	public abstract void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException;

	public abstract IModule[] getChildModules(IModule[] module);

	public abstract IModule[] getRootModules(IModule module) throws CoreException;

	public ServerPort[] getServerPorts() {
		return new ServerPort[0];
	}

	public void setDefaults(IProgressMonitor monitor) {
	}

	public void importRuntimeConfiguration(IRuntime runtime, IProgressMonitor monitor) throws CoreException {
	}

	public void saveConfiguration(IProgressMonitor monitor) throws CoreException {
	}

	public void configurationChanged() {
	}

	protected final void setAttribute(String id, String value) {
		((Base) server).setAttribute(id, value);
	}

	protected final void setAttribute(String id, int value) {
		((Base) server).setAttribute(id, value);
	}
}
