/*
 * Settings for launching on this machine: hostname, server and runtime directories, and whether
 * Cygwin is needed.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpLocalLaunchConfiguration {

	boolean hasServerServices();

	boolean needCygwin();

	String getLocalHostname();

	File getLocalServerDirectory();

	File getLocalRuntimeDirectory();
}
