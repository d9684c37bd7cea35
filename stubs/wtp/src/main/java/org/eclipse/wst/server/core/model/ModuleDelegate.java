// Stand-in of the WTP type ModuleDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;

/** The content of one module. */
public abstract class ModuleDelegate {
	private IModule module;

	public final void initialize(IModule module) {
		this.module = module;
	}

	public IModule getModule() {
		return module;
	}

	public IStatus validate() {
		return Status.OK_STATUS;
	}

	public abstract IModule[] getChildModules();

	public abstract IModuleResource[] members() throws CoreException;
}
