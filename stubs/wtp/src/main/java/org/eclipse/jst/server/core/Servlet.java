// Stand-in of the WTP type Servlet, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;

/** A servlet of a web module, by class name and alias. */
public class Servlet implements IModuleArtifact {
	private final IModule module;
	private final String servletClassName;
	private final String alias;

	public Servlet(IModule module, String servletClassName, String alias) {
		this.module = module;
		this.servletClassName = servletClassName;
		this.alias = alias;
	}

	@Override
	public IModule getModule() {
		return module;
	}

	public String getServletClassName() {
		return servletClassName;
	}

	public String getAlias() {
		return alias;
	}
}
