// Stand-in of the WTP type WebResource, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

/** A file of a web module, by its path in the module. */
public class WebResource implements IModuleArtifact {
	private final IModule module;
	private final IPath path;

	public WebResource(IModule module, IPath path) {
		this.module = module;
		this.path = path;
	}

	@Override
	public IModule getModule() {
		return module;
	}

	public IPath getPath() {
		return path;
	}
}
