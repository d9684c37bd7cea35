// Stand-in of the WTP type IServer, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IServer extends IServerAttributes {
	int STATE_UNKNOWN = 0;
	int STATE_STARTING = 1;
	int STATE_STARTED = 2;
	int STATE_STOPPING = 3;
	int STATE_STOPPED = 4;

	int PUBLISH_STATE_UNKNOWN = 0;
	int PUBLISH_STATE_NONE = 1;
	int PUBLISH_STATE_INCREMENTAL = 2;
	int PUBLISH_STATE_FULL = 3;

	int PUBLISH_INCREMENTAL = 1;
	int PUBLISH_FULL = 2;

	int getServerState();

	int getServerPublishState();

	/** The publish state of the module, as its server's behaviour last set it. */
	int getModulePublishState(IModule[] module);

	/** A working copy of this server; its save() writes it back. */
	IServerWorkingCopy createWorkingCopy();

	boolean shouldPublish();

	IStatus publish(int kind, IProgressMonitor monitor);

	/** This server's launch configuration, created and set up by the behaviour delegate when asked to. */
	ILaunchConfiguration getLaunchConfiguration(boolean create, IProgressMonitor monitor) throws CoreException;

	/** The running launch of this server's launch configuration, or null. */
	ILaunch getLaunch();

	void delete() throws CoreException;
}
