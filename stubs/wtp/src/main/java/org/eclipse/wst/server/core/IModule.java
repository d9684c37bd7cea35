// Stand-in of the WTP type IModule, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IModule {
	String getId();

	String getName();

	IProject getProject();

	IModuleType getModuleType();

	/** Returns this module or its module delegate when it is an instance of the given type, else null. */
	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);
}
