/*
 * Resolves the ADD prefix by summing comma-separated integers, e.g. " 2, 3,5" gives "10"; a
 * non-integer item makes parseInt throw.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

final class AddFunction implements VariableResolver {

	@Override
	public final String getPrefix() {
		return "ADD";
	}

	@Override
	public final String resolve(String variable) {
		String[] items = variable.split(",");
		int total = 0;

		for( String item: items) {
			item = item.trim();
			total += Integer.parseInt( item);
		}
		return Integer.toString( total);
	}
}
