/*
 * Resolves MIN expressions to the smallest of a comma-separated list of integers, so "4, 2,8"
 * gives "2".
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

final class MinFunction implements VariableResolver {

	@Override
	public final String getPrefix() {
		return "MIN";
	}

	@Override
	public String resolve(String valueToCalculate) {
		int min = Integer.MAX_VALUE;
		String[] split;
		// Blank or non-numeric entries make parseInt throw.
		for (String s : split = valueToCalculate.split(",")) {
			final int value;
			if ((value = Integer.parseInt(s.trim())) < min) {
				min = value;
			}
		}
		return Integer.toString(min);
	}
}
