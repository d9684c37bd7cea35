/*
 * Resolves a property key to its override value, else to its configuration entry's default, else
 * to the unchanged ${key} placeholder.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;

import java.util.HashMap;
import java.util.Map;

final class PropertyResolver2 implements VariableResolver {
	private HashMap<String, String> overrides;
	private Map<String, IHdpPropertyConfiguration> configurations;

	PropertyResolver2(HashMap<String, String> overrides, Map<String, IHdpPropertyConfiguration> configurations) {
		this.overrides = overrides;
		this.configurations = configurations;
	}

	@Override
	public final String getPrefix() {
		return "";
	}

	@Override
	public final String resolve(String expressionKey) {
		final String overrideValue, value;
		final IHdpPropertyConfiguration config;
		// Overrides win even over a non-null default. When nothing matches, returning the
		// placeholder leaves the reference in the text, so key a.b gives ${a.b}.
		if (overrides != null && (overrideValue = overrides.get(expressionKey)) != null) {
			return overrideValue;
		}
		if (configurations == null) {
			return "${" + expressionKey + "}";
		}
		if ((config = configurations.get(expressionKey)) == null) {
			return "${" + expressionKey + "}";
		}
		if ((value = config.getDefaultValue()) == null) {
			return "${" + expressionKey + "}";
		}
		return value;
	}
}
