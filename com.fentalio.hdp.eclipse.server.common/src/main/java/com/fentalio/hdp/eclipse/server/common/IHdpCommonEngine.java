/*
 * Platform-specific engine that supplies the common layer with what it needs. It provides
 * environment property defaults, OS checks, license reading, configuration input streams, deploy
 * and node types, property maps for deploy and setup, and server component layouts.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public interface IHdpCommonEngine {
	Properties getDefaultEnvProperties();

	Properties getForceEnvProperties();

	File getRuntimeRoot();

	boolean isWindow();

	boolean isMacOSX();

	IHdpLicenseReader createHdpLicenseReader();

	IHdpLicense getDemoLicense();

	InputStream getRuntimeConfigurationInputStream() throws Exception;

	InputStream getRuntimeModulePropertyInputStream(IHdpRuntimeModule module) throws IOException;

	InputStream getRuntimeModuleDefaultPropertyInputStream(IHdpRuntimeModule module, String fileName)
			throws IOException;

	IHdpDeployType getDeployType(String deployType);

	IHdpDeployNodeType getDefaultDeployNodeType();

	IHdpDeployNodeType[] getDeployNodeTypes();

	IHdpDeployNodeType getDeployNodeType(String deployNodeType);

	/**
	 * Engine-side counterpart of the working copy's own selectAllDeployTypes, acting on the
	 * configuration passed in.
	 */
	void selectAllDeployTypes(IHdpRuntimeDeployConfigurationWorkingCopy deployConfig);

	Map<String, String> getRuntimeDeployProperties(IHdpRuntimeConfigurationWorkingCopy configuration)
			throws Exception;

	Map<String, String> getServerSetupProperties(IHdpServerConfigurationWorkingCopy serverConfiguration)
			throws Exception;

	/**
	 * The outer map is keyed by string, while each inner LinkedHashMap keeps its components in
	 * insertion order.
	 */
	Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> getHdpServerComponentMap(
			IHdpRuntimeConfiguration runtimeConfig);

	Map<String, Integer> getDefaultServerComponentHosts(String serviceName, IHdpRuntimeService runtimeService,
			String[] hosts);

	/**
	 * Hook run after a server configuration working copy is saved; the sync flag is passed
	 * through.
	 */
	void serverPostSave(IHdpServerConfigurationWorkingCopy serverConfigWC, boolean sync) throws Exception;
}
