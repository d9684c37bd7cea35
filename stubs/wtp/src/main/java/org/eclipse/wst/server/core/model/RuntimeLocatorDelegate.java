// Stand-in of the WTP type RuntimeLocatorDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

/** Finds runtimes installed below a folder. */
public abstract class RuntimeLocatorDelegate {
	public interface IRuntimeSearchListener {
		void runtimeFound(IRuntimeWorkingCopy runtime);
	}

	public abstract void searchForRuntimes(IPath path, IRuntimeSearchListener listener, IProgressMonitor monitor);
}
