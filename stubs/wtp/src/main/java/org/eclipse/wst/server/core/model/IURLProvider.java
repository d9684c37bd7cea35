// Stand-in of the WTP type IURLProvider, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import java.net.URL;

import org.eclipse.wst.server.core.IModule;

public interface IURLProvider {
	URL getModuleRootURL(IModule module);
}
