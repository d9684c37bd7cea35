// Stand-in of the WTP type IRuntimeType, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeType {
	String getId();

	IModuleType[] getModuleTypes();

	/** A new runtime working copy of this type, with its delegate's defaults set. */
	IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor) throws CoreException;
}
