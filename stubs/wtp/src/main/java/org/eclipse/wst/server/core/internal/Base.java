// Stand-in of the attribute store of WTP's runtimes and servers, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.util.HashMap;
import java.util.Map;

/** Attributes by name; a runtime's or server's id, name, location and host are attributes too. */
public abstract class Base {
	protected final Map<String, Object> attributes = new HashMap<String, Object>();

	public String getAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	public int getAttribute(String name, int defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public void setAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public String getId() {
		return getAttribute("id", null);
	}

	public String getName() {
		return getAttribute("name", null);
	}
}
