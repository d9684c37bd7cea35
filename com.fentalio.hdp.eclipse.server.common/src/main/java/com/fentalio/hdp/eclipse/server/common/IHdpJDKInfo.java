/*
 * Describes one JDK by name, path and version.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpJDKInfo {

	String getName();

	String getPath();

	String getVersion();
}
