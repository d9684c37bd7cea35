/*
 * Read-only view of a runtime installation. It covers install type, JDK and license, URLs, users,
 * databases, deploy configurations, modules and profile versions.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpRuntimeConfiguration {

	boolean hasRuntimeDeployed();

	String getRuntimeID();

	IHdpInstallType getInstallType();

	IHdpInstallType[] getInstallTypes();

	String getJDKRequiredVersion();

	File getRuntimeLocationDirectory();

	IHdpLicense getLicense();

	String getInstalledLicenseType();

	boolean needCygwin();

	File getJDKLocalInstalledDir();

	/**
	 * The working copy interface has setters for the working JDK directory and version, but none
	 * for the installed JDK values.
	 */
	File getJDKLocalWorkingDir();

	String getJDKLocalInstalledVersion();

	String getJDKLocalWorkingVersion();

	String getDefaultUrlName();

	String[] getUrlNames();

	/**
	 * URLs are looked up by the names that getUrlNames lists.
	 */
	String getUrl(String urlName);

	boolean hasRemoteServer();

	IHdpUser[] getUsers();

	IHdpRuntimeDeployConfiguration[] getRuntimeDeployConfigurations();

	IHdpDatabase[] getDatabases();

	IHdpRuntimeModule[] getRuntimeAllModules();

	/**
	 * Installed modules are reported apart from the full list in getRuntimeAllModules.
	 */
	IHdpRuntimeModule[] getRuntimeInstalledModules();

	String getCurrentProfileVersion();

	String[] getProfileVersions();

	IHdpRuntimeProfile getRuntimeProfile(String profileVersion);

	String getModuleDefaultVersion(IHdpRuntimeModule module);
}
