// Stand-in of the WTP type IRuntime, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntime {
	String getName();

	IPath getLocation();

	IRuntimeType getRuntimeType();

	/** Returns this runtime or its runtime delegate when it is an instance of the given type, else null. */
	Object loadAdapter(Class<?> adapter, IProgressMonitor monitor);
}
