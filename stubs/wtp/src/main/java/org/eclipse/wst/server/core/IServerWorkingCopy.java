// Stand-in of the WTP type IServerWorkingCopy, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy extends IServerAttributes {
	void setServerConfiguration(IFolder configuration);

	void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException;

	/** Saves the server configuration, writes this copy into its server (a new one is registered with ServerCore) and returns it. */
	IServer save(boolean force, IProgressMonitor monitor) throws CoreException;
}
