// Stand-in of the WTP runtime, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/** A saved runtime; its delegate is created on first use. */
public class Runtime extends Base implements IRuntime {
	protected final RuntimeType type;
	private RuntimeDelegate delegate;

	Runtime(RuntimeType type) {
		this.type = type;
	}

	@Override
	public IPath getLocation() {
		String location = getAttribute("location", null);
		return location == null ? null : new Path(location);
	}

	@Override
	public IRuntimeType getRuntimeType() {
		return type;
	}

	@Override
	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(this))
			return this;
		RuntimeDelegate d = getDelegate();
		return adapter.isInstance(d) ? d : null;
	}

	synchronized RuntimeDelegate getDelegate() {
		if (delegate == null) {
			delegate = type.createDelegate();
			delegate.initialize(this);
		}
		return delegate;
	}

	/** Takes the attributes of a saved working copy; the delegate is made anew on next use. */
	synchronized void update(Base copy) {
		attributes.clear();
		attributes.putAll(copy.attributes);
		delegate = null;
	}
}
