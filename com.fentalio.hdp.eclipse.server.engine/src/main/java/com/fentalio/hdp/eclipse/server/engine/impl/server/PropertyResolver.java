/*
 * Evaluates a string by running it through a fixed chain of resolvers, each of which expands its
 * own $PREFIX{...} expressions. The order is: the properties map, then variables and
 * propertyConfigs if either is set, then AddFunction and MinFunction, then the database step with
 * a second pass over properties, then FILE, then CPATH. Each step works on the previous step's
 * output, so values produced by an earlier resolver can be expanded by a later one. setVariables
 * and setPropertyConfigs must be called before evaluate for those maps to be used.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.util.HashMap;
import java.util.Map;

class PropertyResolver {
	private static final HdpEngineLogger LOGGER = new HdpEngineLogger(
			PropertyResolver.class);

	private HashMap<String, String> properties;
	private HashMap<String, String> variables;
	private Map<String, IHdpPropertyConfiguration> propertyConfigs;
	private IHdpDatabase[] databases;
	private boolean localNode;

	PropertyResolver(boolean localNode, HashMap<String, String> properties,
			IHdpDatabase[] databases) {
		this.localNode = localNode;
		this.properties = properties;
		this.databases = databases;
	}

	final void setVariables(HashMap<String, String> variables) {
		this.variables = variables;
	}

	final void setPropertyConfigs(
			Map<String, IHdpPropertyConfiguration> propertyConfigs) {
		this.propertyConfigs = propertyConfigs;
	}

	/**
	 * The whole text between "${" and '}' must be a key. For example, "${a}-${b}" is true when
	 * holder contains "b", but "${a:b}" looks up only the key "a:b".
	 */
	final boolean hasPlaceholder(Map<String,String> holder, String value) {
		if (value == null) {
			return false;
		}
		int start = value.indexOf("${");
		int end;
		while ((start >= 0) && ((end = value.indexOf("}", start)) >= 0)) {
			String name = value.substring(start + 2, end);
			if (holder.containsKey(name)) {
				return true;
			}
			start = value.indexOf("${", end);
		}
		return false;
	}

	final String evaluate(String value) {
		if (value == null) {
			return null;
		}

		String newValue = null;

		newValue = processExpr(new MapVariableResolver(properties), value);
		if ((variables != null) || (propertyConfigs != null)) {
			newValue = processExpr(new PropertyResolver2(variables,
					propertyConfigs), newValue);
		}
		newValue = processExpr(new AddFunction(), newValue);
		newValue = processExpr(new MinFunction(), newValue);
		if (databases != null) {
			// The second pass over properties expands property references in the text the database
			// step inserted.
			newValue = processExpr(new DatabaseFunction(databases), newValue);
			newValue = processExpr(new MapVariableResolver(properties),
					newValue);
		}
		newValue = processExpr(new FileEvaluator(), newValue);
		newValue = processExpr(new CpathFunction(localNode), newValue);

		// Logs only when evaluation changed the value.
		if (!value.equals(newValue)) {
			LOGGER.log(HdpLogger.FINEST, "eval",
					new StringBuilder().append("value: ").append(value)
							.append(", newValue: ").append(newValue)
							.toString());
		}
		return newValue;
	}

	// Replaces every $PREFIX{key} with the resolver's value; the scan restarts
	// from the beginning whenever the expression changes.
	private static String processExpr(VariableResolver resolver, String expr) {

		String prefix = resolver.getPrefix();
		// For prefix "FILE" the marker is "$FILE{". The key ends at the first '}' after it, so a
		// key cannot contain '}'.
		String patternStr = new StringBuilder().append("$").append(prefix)
				.append("{").toString();
		int patternLength = patternStr.length();
		int end = 0;
		int start = expr.indexOf(patternStr, end);
		while ((start >= 0) && ((end = expr.indexOf("}", start)) >= 0)) {
			String key = expr.substring(start + patternLength, end);

			try {
				String newExpr;
				String replacement = resolver.resolve(key);
				// Null means the resolver declines. The expression is left as it is, and the scan
				// moves past it.
				if (replacement == null) {
					end = end + 1;
					start = expr.indexOf(patternStr, end);
				} else if (!expr.equals(newExpr = new StringBuilder()
						.append("").append(expr.substring(0, start))
						.append(replacement).append(expr.substring(end + 1))
						.toString())) {
					// After a real change the scan restarts at 0, so any new $PREFIX{ produced by
					// a replacement is also expanded.
					end = 0;
					expr = newExpr;
					start = expr.indexOf(patternStr, end);
				} else {
					// A replacement that leaves the text unchanged only moves the scan forward.
					// For example, a malformed key that FileEvaluator returns as the same
					// "$FILE{...}" would otherwise be scanned forever.
					end = end + 1;
					start = expr.indexOf(patternStr, end);
				}
			}
			catch (Exception ex) {
				// A failing resolver causes this expression to be skipped. The scan continues with
				// the next one.
				end = end + 1;
				start = expr.indexOf(patternStr, end);

				LOGGER.log(HdpLogger.FINEST, "processExpr",
						new StringBuilder()
								.append("Fail to eval value: ")
								.append(expr)
								.append(" by ")
								.append(resolver.getPrefix())
								.toString());
			}

		}

		return expr;
	}
}
