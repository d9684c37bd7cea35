/*
 * Keeps variable pairs in a hash map, so getNames returns names in no fixed order.
 */
package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

public class HiveVariables {
	
	private HashMap<String,String> variables = new HashMap<String,String>();
	
	public void set(String key,String value) {
		variables.put(key, value);
	}
	
	public String[] getNames() {
		return variables.keySet().toArray(new String[variables.size()]);
	}
	
	/**
	 * Yields null when the name was never set.
	 */
	public String getValue(String key) {
		return variables.get(key);
	}
}
