// Stand-in of the WTP type ServerLocatorDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal.provisional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IServerWorkingCopy;

/** Finds servers that can be set up on this machine. */
public abstract class ServerLocatorDelegate {
	public interface IServerSearchListener {
		void serverFound(IServerWorkingCopy server);
	}

	public abstract void searchForServers(String host, IServerSearchListener listener, IProgressMonitor monitor);
}
