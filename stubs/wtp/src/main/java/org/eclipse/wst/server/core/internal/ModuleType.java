// Stand-in of the WTP module type, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import org.eclipse.wst.server.core.IModuleType;
import org.w3c.dom.Element;

/** A module type id with a version; its name is the one a <moduleType id name> element declares. */
public class ModuleType implements IModuleType {
	private final String id;
	private final String version;

	public ModuleType(String id, String version) {
		this.id = id;
		this.version = version;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String getName() {
		for (Element e : Extensions.get("org.eclipse.wst.server.core.moduleTypes"))
			if (id.equals(e.getAttribute("id")) && e.hasAttribute("name"))
				return e.getAttribute("name");
		return id;
	}

	/** Same id, and same version unless either is "*". */
	public boolean matches(ModuleType type) {
		return id.equals(type.id) && ("*".equals(version) || "*".equals(type.version) || version.equals(type.version));
	}
}
