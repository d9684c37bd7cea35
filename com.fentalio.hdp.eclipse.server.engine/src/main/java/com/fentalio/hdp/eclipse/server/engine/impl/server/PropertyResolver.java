package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Expands placeholders in a value through a fixed chain of resolvers; the variable, config and
 * database stages run only when their inputs were supplied.
 */
class PropertyResolver {
	private static final HdpEngineLogger LOGGER = new HdpEngineLogger(
			PropertyResolver.class);

	private HashMap<String, String> properties;
	private HashMap<String, String> variables;
	private Map<String, IHdpPropertyConfiguration> propertyConfigs;
	private IHdpDatabase[] databases;
	private boolean cygwin;

	PropertyResolver(boolean bCygwin, HashMap<String, String> properties,
			IHdpDatabase[] databases) {
		this.cygwin = bCygwin;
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
	 * True only if some ${name} in value names a key of holder; a "${" with no closing "}" after
	 * it ends the scan.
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

		// Plain ${key} properties go first, so the later function stages see already substituted
		// arguments.
		newValue = processExpr(new MapVariableResolver(properties), value);
		if ((variables != null) || (propertyConfigs != null)) {
			newValue = processExpr(new PropertyResolver2(variables,
					propertyConfigs), newValue);
		}
		// ADD is applied before MIN, so a MIN argument may itself be the result of an ADD.
		newValue = processExpr(new AddFunction(), newValue);
		newValue = processExpr(new MinFunction(), newValue);
		if (databases != null) {
			newValue = processExpr(new DatabaseFunction(databases), newValue);
			// A second property pass picks up ${key} references that came in with database values.
			newValue = processExpr(new MapVariableResolver(properties),
					newValue);
		}
		newValue = processExpr(new FileEvaluator(), newValue);
		newValue = processExpr(new CpathFunction(cygwin), newValue);

		// Logs only when something was substituted.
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
		String patternStr = new StringBuilder().append("$").append(prefix)
				.append("{").toString();
		int patternLength = patternStr.length();
		int index = 0;
		int index2 = expr.indexOf(patternStr, index);
		// A pattern with no closing "}" after it stops the loop and stays in the result.
		while ((index2 >= 0) && ((index = expr.indexOf("}", index2)) >= 0)) {
			String key = expr.substring(index2 + patternLength, index);

			try {
				String newExpr;
				String replacement = resolver.resolve(key);
				// An unresolved key is skipped by moving past its "}" and stays in the expression.
				if (replacement == null) {
					index = index + 1;
					index2 = expr.indexOf(patternStr, index);
				} else if (!expr.equals(newExpr = new StringBuilder()
						.append("").append(expr.substring(0, index2))
						.append(replacement).append(expr.substring(index + 1))
						.toString())) {
					// A replacement that itself contains the pattern is expanded again, so a
					// self-referring value loops forever.
					index = 0;
					expr = newExpr;
					index2 = expr.indexOf(patternStr, index);
				} else {
					index = index + 1;
					index2 = expr.indexOf(patternStr, index);
				}
			}
			catch (Exception ex) {
				// A failing resolver is treated like an unresolved key: that placeholder is
				// skipped and the rest is still processed.
				index = index + 1;
				index2 = expr.indexOf(patternStr, index);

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
