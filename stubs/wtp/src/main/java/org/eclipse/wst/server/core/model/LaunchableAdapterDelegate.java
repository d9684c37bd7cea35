// Stand-in of the WTP type LaunchableAdapterDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;

public abstract class LaunchableAdapterDelegate {
	/** What can be launched for the artifact on the server (a URL, say), or null. */
	public abstract Object getLaunchable(IServer server, IModuleArtifact moduleArtifact) throws CoreException;
}
