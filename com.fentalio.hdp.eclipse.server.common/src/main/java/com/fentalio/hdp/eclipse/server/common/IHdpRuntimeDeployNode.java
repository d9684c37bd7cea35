/*
 * A deploy target host with its installed JDK path and version and a remote flag.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployNode {

	String getHost();

	String getJDKInstalledPath();

	String getJDKInstalledVersion();

	boolean isRemote();

	boolean isSame(IHdpRuntimeDeployNode dNode2);
}
