// Stand-in of the WTP type IServerModule, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;

/** A module on a server, as the servers view selects it. */
public interface IServerModule {
	IServer getServer();

	/** The module's path: its parents, then the module. */
	IModule[] getModule();
}
