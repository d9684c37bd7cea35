/*
 * Environment settings for the plugin. They cover the license, logging, Maven build directory
 * retention, the Cygwin setup, URLs by key, the make server, the remote JVM path and the key
 * password. Each setter has a matching getter, and saveEnvProperties persists what was set.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpEnvConfiguration {

	boolean isFirstTime();

	IHdpLicense getHdpLicense();
	
	/**
	 * Takes a license file and may fail with any exception.
	 */
	void uploadLicenseFile(File file) throws Exception;

	boolean enableLog();

	boolean keepMavenBuildDirectory();

	String getCygwinRegion();
	
	void setCygwinRegion(String value);

	String getCygwinArea();
	
	void setCygwinArea(String value);

	String getCygwinSetupUrl();
	
	void setCygwinSetupUrl(String value);

	String getCygwinPackageUrl();

	void setCygwinPackageUrl(String value);

	String getCygwinPackages();
	
	void setCygwinPackages(String value);

	String getCygwinHome();
	
	void setCygwinHome(String value);

	/**
	 * URLs are kept by key, so the same key must be used for get and set.
	 */
	String getUrl(String key);
	
	void setUrl(String key, String value);

	String getMakeServerHost();

	void setMakeServerHost(String value);

	int getMakeServerPort();
	
	void setMakeServerPort(int value);

	String getMakeServerUser();
	
	void setMakeServerUser(String value);

	String getMakeServerJavaHome();
	
	void setMakeServerJavaHome(String value);

	String getMakeServerWorkingDir();
	
	void setMakeServerWorkingDir(String value);

	String getRemoteJvmPath();
	
	void setRemoteJvmPath(String value);

	/**
	 * The password of the keys that a deploy creates on each node.
	 */
	String getKeyPassword();

	/**
	 * Writes out the values changed through the setters above.
	 */
	void saveEnvProperties();

}
