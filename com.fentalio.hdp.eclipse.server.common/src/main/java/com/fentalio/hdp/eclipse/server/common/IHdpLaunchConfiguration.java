/*
 * Launch settings built from a property map. They hold a working directory, one local
 * configuration and several remote ones, each with its own module names.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;
import java.util.Map;

public interface IHdpLaunchConfiguration {

	Map<String, String> getProperties();

	File getWorkingDirectory();

	IHdpLocalLaunchConfiguration getLocalLaunchConfiguration();

	IHdpRemoteLaunchConfiguration[] getRemoteLaunchConfigurations();

	String[] getLocalModuleNames();

	/**
	 * Holds one array of module names for each remote entry.
	 */
	String[][] getRemoteModuleNames();
}
