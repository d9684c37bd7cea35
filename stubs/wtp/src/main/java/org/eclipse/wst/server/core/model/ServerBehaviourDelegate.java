// Stand-in of the WTP type ServerBehaviourDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.Server;

/** How a saved server starts, stops and publishes. */
public abstract class ServerBehaviourDelegate {
	public static final int NO_CHANGE = 0;
	public static final int ADDED = 1;
	public static final int CHANGED = 2;
	public static final int REMOVED = 3;

	private Server server;

	public final void initialize(Server server, IProgressMonitor monitor) {
		this.server = server;
		initialize(monitor);
	}

	public void initialize(IProgressMonitor monitor) {
	}

	public IServer getServer() {
		return server;
	}

	public IStatus canStart(String launchMode) {
		return Status.OK_STATUS;
	}

	public IStatus canStop() {
		return Status.OK_STATUS;
	}

	public abstract void stop(boolean force);

	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy, IProgressMonitor monitor) throws CoreException {
	}

	/** Publishes the server when no module is given, else the module (the last of the path) with its change since the last publish. */
	public final void publish(int kind, IModule[] module, int deltaKind, IProgressMonitor monitor) throws CoreException {
		if (module.length == 0)
			publishServer(kind, monitor);
		else
			publishModule(kind, deltaKind, module, monitor);
	}

	protected void publishServer(int kind, IProgressMonitor monitor) throws CoreException {
	}

	protected void publishModule(int kind, int deltaKind, IModule[] module, IProgressMonitor monitor) throws CoreException {
	}

	/** The module's resources, as its delegate lists them. */
	protected IModuleResource[] getResources(IModule[] module) {
		ModuleDelegate delegate = (ModuleDelegate) module[module.length - 1].loadAdapter(ModuleDelegate.class, null);
		try {
			return delegate == null ? new IModuleResource[0] : delegate.members();
		} catch (CoreException e) {
			return new IModuleResource[0];
		}
	}

	/** No resource changes are tracked between publishes, so there are none. */
	protected IModuleResourceDelta[] getPublishedResourceDelta(IModule[] module) {
		// WTP returns the resource changes made since the last publish; this stub always returns
		// none.
		return new IModuleResourceDelta[0];
	}

	protected IPath getTempDirectory() {
		return getTempDirectory(true);
	}

	/** A folder of this server's own under the system temp folder, made when asked to. */
	protected IPath getTempDirectory(boolean create) {
		// This stub puts the folder under java.io.tmpdir, while WTP keeps it under the server
		// plug-in's state location in the workspace.
		File dir = new File(System.getProperty("java.io.tmpdir"), "org.eclipse.wst.server.core/" + server.getId());
		if (create)
			dir.mkdirs();
		return new Path(dir.getAbsolutePath());
	}

	protected final void setServerState(int state) {
		server.setServerState(state);
	}

	protected final void setServerRestartState(boolean state) {
		server.setServerRestartState(state);
	}

	protected final void setServerPublishState(int state) {
		server.setServerPublishState(state);
	}

	protected final void setModulePublishState(IModule[] module, int state) {
		server.setModulePublishState(module, state);
	}

	protected final void setMode(String mode) {
		server.setMode(mode);
	}
}
