// Stand-in of the WTP type IRuntimeWorkingCopy, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeWorkingCopy extends IRuntime {
	void setName(String name);

	void setLocation(IPath location);

	/** Writes this copy into its runtime (a new one is registered with ServerCore) and returns it. */
	IRuntime save(boolean force, IProgressMonitor monitor) throws CoreException;
}
