/*
 * Editable runtime configuration. Install type, JDK working values, latest versions, deploy
 * configurations, license and profile version are changed here. saveSettings and saveConfiguration
 * persist the changes, and each can fail with HdpRuntimeConfigurationException.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpRuntimeConfigurationWorkingCopy extends IHdpRuntimeConfiguration {

	boolean isChanged();

	void setInstallType(IHdpInstallType installType) throws HdpRuntimeConfigurationException;

	void setJDKLocalWorkingDir(File dir);

	void setJDKLocalWorkingVersion(String version);

	/**
	 * Returns the version strings it added; removeLatestVersions and hasLatestVersions act on the
	 * same set.
	 */
	String[] addLatestVersions() throws HdpRuntimeConfigurationException;

	boolean removeLatestVersions();

	boolean hasLatestVersions();

	IHdpRuntimeDeployConfigurationWorkingCopy createRuntimeDeployConfigurationWorkingCopy(
			boolean newIdForm);

	IHdpRuntimeDeployConfigurationWorkingCopy[] getRuntimeDeployConfigurationsWorkingCopy();

	void addRuntimeDeployConfigurationWorkingCopy(
			IHdpRuntimeDeployConfigurationWorkingCopy deployConfig);

	/**
	 * Deploy configurations are addressed by their index in the
	 * getRuntimeDeployConfigurationsWorkingCopy array.
	 */
	void updateRuntimeDeployConfigurationsWorkingCopy(int idx,
			IHdpRuntimeDeployConfigurationWorkingCopy deployConfig);

	void removeRuntimeDeployConfigurationsWorkingCopy(int idx);

	IHdpRuntimeModuleWorkingCopy[] getRuntimeModulesWorkingCopy();

	String[] getRuntimeUnavailableModuleNames();

	void saveSettings() throws HdpRuntimeConfigurationException;

	void uploadLicenseFile(File file) throws HdpRuntimeConfigurationException;

	void setCurrentProfileVersion(String profileVersion);

	void refreshDeployedNodes() throws HdpRuntimeConfigurationException;

	void setDeployed();

	void saveConfiguration() throws HdpRuntimeConfigurationException;
}
