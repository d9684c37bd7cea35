// Stand-in of the WTP type IJavaRuntimeWorkingCopy, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

import org.eclipse.jdt.launching.IVMInstall;

public interface IJavaRuntimeWorkingCopy extends IJavaRuntime {
	void setVMInstall(IVMInstall vmInstall);
}
