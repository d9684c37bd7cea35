/*
 * Keeps configuration pairs in a hash map; setting a key again replaces its earlier value.
 */
package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

public class HiveConfs {
	private HashMap<String,String> confs = new HashMap<String,String>();
	
	public void set(String key,String value) {
		confs.put(key, value);
	}
	
	public String[] getNames() {
		return confs.keySet().toArray(new String[confs.size()]);
	}
	
	/**
	 * Yields null for a key never set.
	 */
	public String getValue(String key) {
		return confs.get(key);
	}
}
