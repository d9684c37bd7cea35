// Stand-in of the WTP type IJavaRuntime, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

import org.eclipse.jdt.launching.IVMInstall;

/** A runtime that runs on a Java VM. */
public interface IJavaRuntime {
	IVMInstall getVMInstall();

	boolean isUsingDefaultJRE();
}
