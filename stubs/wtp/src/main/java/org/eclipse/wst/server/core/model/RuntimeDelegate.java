// Stand-in of the WTP type RuntimeDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.internal.Base;

/** The runtime type's own part of a runtime (or of a runtime working copy). */
public abstract class RuntimeDelegate {
	private IRuntime runtime;

	public final void initialize(IRuntime runtime) {
		this.runtime = runtime;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	/** The runtime when it is a working copy, else null. */
	public IRuntimeWorkingCopy getRuntimeWorkingCopy() {
		return runtime instanceof IRuntimeWorkingCopy ? (IRuntimeWorkingCopy) runtime : null;
	}

	public void setDefaults(IProgressMonitor monitor) {
	}

	/** Nothing to check here; the runtime type checks its own runtimes. */
	public IStatus validate() {
		return Status.OK_STATUS;
	}

	protected final String getAttribute(String id, String defaultValue) {
		return ((Base) runtime).getAttribute(id, defaultValue);
	}

	protected final void setAttribute(String id, String value) {
		((Base) runtime).setAttribute(id, value);
	}
}
