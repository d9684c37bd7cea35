// Stand-in of the WTP type IServerAttributes, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IServerAttributes {
	String getId();

	String getName();

	String getHost();

	IRuntime getRuntime();

	IServerType getServerType();

	IFolder getServerConfiguration();

	boolean isWorkingCopy();

	IStatus canModifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor);

	/** Returns this server, its server delegate or its behaviour delegate when it is an instance of the given type, else null. */
	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);

	Object getAdapter(Class<?> adapter);
}
