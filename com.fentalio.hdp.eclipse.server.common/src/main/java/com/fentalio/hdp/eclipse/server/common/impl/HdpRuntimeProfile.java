/*
 * Pairs a runtime version with a table from module name to module version. The table is copied at
 * construction, so later changes to the caller's map do not reach it.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeProfile;

import java.util.Hashtable;
import java.util.Map;

public class HdpRuntimeProfile implements IHdpRuntimeProfile {
	
	private String version;
	
	private Hashtable<String,String> moduleVersions=new Hashtable<String,String>();

	HdpRuntimeProfile(String version, Map<String,String> moduleVersions) {
		this.version=version;
		// Hashtable.putAll throws NullPointerException on a null map, or on a null key or value.
		this.moduleVersions.putAll(moduleVersions);
	}

	public String getVersion() {
		return version;
	}

	public String[] getModuleNames() {
		return moduleVersions.keySet().toArray(new String[moduleVersions.size()]);
	}

	public String getModuleVersion(String moduleName) {
		return moduleVersions.get(moduleName);
	}

}
