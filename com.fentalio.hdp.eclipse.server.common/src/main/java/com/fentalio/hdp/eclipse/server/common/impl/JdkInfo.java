package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;

/**
 * A JDK found on a host: its name, installation path and version.
 */
final class JdkInfo implements IHdpJDKInfo {

	/**
	 * The fields are set only by the constructor and have no setters, so an instance never changes
	 * after creation.
	 */
	private String name;
	private String path;
	private String version;

	JdkInfo(String name, String path, String version) {
		this.name = name;
		this.path = path;
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
