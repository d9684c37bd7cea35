// Stand-in of the WTP runtime working copy, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

/** An editable copy of a runtime (of none, when new) that save() writes back. */
public class RuntimeWorkingCopy extends Runtime implements IRuntimeWorkingCopy {
	private Runtime original;

	RuntimeWorkingCopy(RuntimeType type, Runtime original) {
		super(type);
		this.original = original;
		if (original != null)
			attributes.putAll(original.attributes);
	}

	@Override
	public void setName(String name) {
		setAttribute("name", name);
	}

	@Override
	public void setLocation(IPath location) {
		setAttribute("location", location == null ? null : location.toPortableString());
	}

	@Override
	public IRuntime save(boolean force, IProgressMonitor monitor) {
		// force is ignored in this stub, unlike WTP.
		if (original == null) {
			original = new Runtime(type);
			Registry.runtimes.add(original);
		}
		original.update(this);
		return original;
	}
}
