// Stand-in of the WTP runtime type, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.model.RuntimeDelegate;
import org.w3c.dom.Element;

/** A runtime type declared by a <runtimeType id class> element, with its <moduleType> children. */
public class RuntimeType implements IRuntimeType {
	private final Element element;

	RuntimeType(Element element) {
		this.element = element;
	}

	@Override
	public String getId() {
		return element.getAttribute("id");
	}

	@Override
	public IModuleType[] getModuleTypes() {
		return Extensions.moduleTypes(element);
	}

	@Override
	public IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor) {
		RuntimeWorkingCopy wc = new RuntimeWorkingCopy(this, null);
		wc.setAttribute("id", id != null ? id : UUID.randomUUID().toString());
		wc.getDelegate().setDefaults(monitor);
		return wc;
	}

	RuntimeDelegate createDelegate() {
		return (RuntimeDelegate) Extensions.create(element, "class");
	}
}
