// Stand-in of the WTP type IServerType, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerType {
	String getId();

	IRuntimeType getRuntimeType();

	/** A new server working copy of this type on the given runtime, with its delegate's defaults set. */
	IServerWorkingCopy createServer(String id, IFile file, IRuntime runtime, IProgressMonitor monitor) throws CoreException;
}
