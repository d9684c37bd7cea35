/*
 * Central factory and environment entry point. The single HdpCommon instance in API creates
 * loggers, databases, configurations, HDFS resources, launch settings, info items and progress
 * monitors. It also holds the environment configuration that loadEnv fills from an engine.
 */
package com.fentalio.hdp.eclipse.server.common;

import com.fentalio.hdp.eclipse.server.common.impl.HdpCommon;

import java.io.File;
import java.util.Map;

public interface IHdpCommon {
	/**
	 * This one shared instance is reached by every HdpLogger constructor.
	 */
	IHdpCommon API = new HdpCommon();

	void loadEnv(IHdpCommonEngine commonEngine);

	IHdpEnvConfiguration getEnvConfiguration();

	IHdpFileLogger createFileLogger(String pluginName, String appName);

	IHdpDatabase createDatabase(String name, String driver, String url, String user, String password);

	IHdpServerConfigurationWorkingCopy createServerConfiguration(
			IHdpRuntimeConfiguration runtimeConfiguration);

	IHdpRuntimeConfigurationWorkingCopy createRuntimeConfigurationWorkingCopy(
			IHdpCommonEngine commonEngine, File source, boolean useDemoLicense) throws Exception;

	IHdfsResources createHdfsResources();

	IHdpServerServiceInfo createServerServiceInfo(IHdpServerModule serverModule,
			IHdpRuntimeService service, String host);

	/**
	 * The host argument is an array, so one component can be placed on several hosts.
	 */
	IHdpServerComponentWorkingCopy createServerComponent(IHdpRuntimeService service, String host[]);

	IHdpLaunchConfiguration createLaunchConfiguration(Map<String, String> hdpProperties);

	IHdpServerInfoItem createServerInfoItem(String itemName, String moduleName, String serviceName,
			String itemDescription, String itemValue);

	IHdpJDKInfo createJDKInfo(String host, String path, String version);

	/**
	 * Wraps a plain IHdpMonitor into a progress monitor under the given task name.
	 */
	IHdpProgressMonitor createProgressMonitor(IHdpMonitor monitor, String taskName);

	IHdpProgressMonitorItem createProgressMonitorItem(String key, String label, int worked);
}
