/*
 * Hands out this package's concrete implementations behind the common interfaces, so callers only
 * see interface types. One EnvConfiguration sits in a static field and is shared by every
 * HdpCommon instance. loadEnv initializes it from an engine, and createFileLogger and
 * createRuntimeConfigurationWorkingCopy pass that same object into what they build. If those
 * objects rely on initialized values, loadEnv has to run before they are created.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpRuntimeConfigurationException;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpFileLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;

import java.io.File;
import java.util.Map;

public class HdpCommon implements IHdpCommon {
	
	/**
	 * Static, so loading the environment through any HdpCommon instance changes the one object
	 * that all instances return and pass on.
	 */
	private static EnvConfiguration envConfiguration=new EnvConfiguration();

	public HdpCommon() {
	}

	/**
	 * Calls initialize on the existing shared object instead of replacing it. The reference never
	 * changes, so results returned earlier by getEnvConfiguration point at the same object.
	 */
	public void loadEnv(IHdpCommonEngine engine) {
		envConfiguration.initialize(engine);
	}

	/**
	 * Returns the shared static object itself, not a copy.
	 */
	public IHdpEnvConfiguration getEnvConfiguration() {
		return envConfiguration;
	}

	public IHdpFileLogger createFileLogger(String loggerName, String className) {
		return new FileLogger(envConfiguration, loggerName, className);
	}

	public IHdpDatabase createDatabase(String name, String driver, String url,
			String user, String password) {
		return new DatabaseInfo(name,driver,url,user,password);
	}

	public IHdpServerConfigurationWorkingCopy createServerConfiguration(
			IHdpRuntimeConfiguration runtimeConfiguration) {
		// The cast means only RuntimeConfigurationImpl instances, such as those from
		// createRuntimeConfigurationWorkingCopy, are accepted. Any other IHdpRuntimeConfiguration
		// implementation throws ClassCastException.
		return new HdpServerConfiguration((RuntimeConfigurationImpl)runtimeConfiguration);
	}

	public IHdpRuntimeConfigurationWorkingCopy createRuntimeConfigurationWorkingCopy(
			IHdpCommonEngine engine, File runtimeLocation, boolean ossEdition)
			throws HdpRuntimeConfigurationException {
		// Passes the shared environment configuration along with the engine. A
		// HdpRuntimeConfigurationException thrown by the constructor propagates to the caller.
		return new RuntimeConfigurationImpl(envConfiguration, engine, runtimeLocation, ossEdition);
	}

	public IHdfsResources createHdfsResources() {
		return new HdfsResourceList();
	}

	public IHdpServerServiceInfo createServerServiceInfo(
			IHdpServerModule serverModule, IHdpRuntimeService runtimeService,
			String host) {
		return new ServerServiceInfoImpl(
        serverModule, runtimeService, host);
	}

	public IHdpLaunchConfiguration createLaunchConfiguration(
			Map<String, String> configMap) {
		return new HdpLaunchConfiguration(configMap);
	}

	public IHdpServerComponentWorkingCopy createServerComponent(
			IHdpRuntimeService runtimeService, String[] hosts) {
		// The hosts array becomes the component's runtime hosts, and its table of server hosts
		// starts empty.
		return new ServerComponentWorkingCopyImpl(runtimeService,hosts);
	}

	public IHdpServerInfoItem createServerInfoItem(String itemName,
			String moduleName, String serviceName, String itemDescription, String itemValue) {
		return new ServerInfoItem(itemName, moduleName, serviceName, itemDescription, itemValue);
	}

	public IHdpJDKInfo createJDKInfo(String name, String path,
			String version) {
		return new JdkInfo(name, path, version);
	}

	public IHdpProgressMonitor createProgressMonitor(IHdpMonitor monitor,
			String taskName) {
		return new ProgressMonitorAdapter(monitor, taskName);	
	}

	public IHdpProgressMonitorItem createProgressMonitorItem(String key,
			String label, int worked) {
		return new ProgressMonitorItem(key, label, worked);
	}

}
