/*
 * Keeps the editable settings of one server built on a runtime configuration: its server modules
 * with their components and hosts, its databases and info items, and the settings for reaching an
 * external cluster. The constructor seeds modules from the runtime's installed modules and copies
 * the runtime's databases. load then replaces them from the server's XML file when it exists, and
 * save writes them back with the same ProgressMonitorAdapter.MonitorEvent helper before telling
 * the common engine. The path getters and cloneServerConfiguration use the directories and names
 * that load stores, so load should run before them. Listeners hear about saves and module updates.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpServerConfigurationException;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class HdpServerConfiguration implements IHdpServerConfigurationWorkingCopy {
	/**
	 * Shared by all instances; every log call names the method it comes from.
	 */
	private final static transient PluginLogger logger = new PluginLogger(HdpServerConfiguration.class);
	private RuntimeConfigurationImpl runtimeConfiguration;
	/**
	 * Starts true and only save clears it; nothing in this class sets it back to true.
	 */
	private boolean serverDirty = true;
	/**
	 * Copy-on-write: add and remove each build a new array, so a notification loop already running
	 * keeps iterating the array it started with.
	 */
	private transient PropertyChangeListener[] propertyChangeListeners = new PropertyChangeListener[0];
	private String localHostname;
	private String serverName;
	private File serverSettingsDir;
	private File serverConfigDir;
	private File localDirectory;
	private String externalClusterHost;
	/**
	 * Twenty-two is both the starting value and the value save leaves out of the file, which load
	 * then restores as 22.
	 */
	private int externalClusterPort = 22;
	private String externalClusterUser = System.getProperty("user.name");
	private String externalClusterProfileScripts;
	private String externalClusterWorkingDir = "~/.shdp";
	private String externalClusterInitScript;
	/**
	 * Only held in memory; save and load do not pass it on.
	 */
	private boolean needHadoopDeploy;
	private IHdpDatabase[] databases = new IHdpDatabase[0];
	private ServerModuleWorkingCopyImpl[] serverModules = new ServerModuleWorkingCopyImpl[0];
	private IHdpServerInfoItem[] serverInfoItems = new IHdpServerInfoItem[0];

	/**
	 * runtimeConfiguration must not be null: its null state is only logged, and initServerModules
	 * dereferences it straight away. Modules are built before the databases are copied.
	 */
	public HdpServerConfiguration(final RuntimeConfigurationImpl runtimeConfiguration) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "runtimeConfiguration is null: " + (runtimeConfiguration == null));
		this.runtimeConfiguration = runtimeConfiguration;
		initServerModules();
		loadDatabases();
	}

	/**
	 * Builds one event with this configuration as its source and the given property name, and
	 * hands it to each listener in the order they were added. The null check returns early when no
	 * array is present.
	 */
	private void firePropertyChange(final String propName, final Object oldValue, final Object newValue) {
		if (propertyChangeListeners == null) {
			return;
		}
		PropertyChangeEvent propertyEvent = new PropertyChangeEvent(this, propName, null, null);
		for (PropertyChangeListener listener : propertyChangeListeners) {
			listener.propertyChange(propertyEvent);
		}
	}

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		PropertyChangeListener[] newListeners = new PropertyChangeListener[propertyChangeListeners.length + 1];
		for (int i = 0; i < propertyChangeListeners.length; i ++) {
			newListeners[i] = propertyChangeListeners[i];
		}
		newListeners[propertyChangeListeners.length] = listener;
		propertyChangeListeners = newListeners;
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		int removeIndex = -1;
		for (int i = 0; i < propertyChangeListeners.length; i ++) {
			if (propertyChangeListeners[i] == listener) {
				removeIndex = i;
				break;
			}
		}
		if (removeIndex == -1) {
			return;
		}
		PropertyChangeListener[] newListeners = new PropertyChangeListener[propertyChangeListeners.length - 1];
		for (int i = 0; i < propertyChangeListeners.length; i ++) {
			int index = i;
			if (i == removeIndex) {
				continue;
			}
			if (i > removeIndex) {
				index --;
			}
			newListeners[index] = propertyChangeListeners[i];
		}
		propertyChangeListeners = newListeners;
	}

	@Override
	public String getLocalHostname() {
		return localHostname;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public File getLocalDirectory() {
		return localDirectory;
	}

	@Override
	public File getLocalServerDirectory() {
		// Before load sets localDirectory, the parent is null and the result is just the relative
		// path "local".
		return new File(localDirectory, "local");
	}

	@Override
	public File getLocalServerConfigFile() {
		return new File(serverConfigDir, "hdp_server.xml");
	}

	@Override
	public File getLocalServerConfigDir() {
		return serverConfigDir;
	}

	@Override
	public String getRemoteServerDeployPath(final IHdpRuntimeDeployRemoteNode deployNode) {
		// With a remote root of "/opt/hdp" and serverName "s1", this gives "/opt/hdp/Servers/s1".
		// It uses '/' rather than File.separator because the path is on the remote node.
		return deployNode.getRuntimeRemoteRootDeployPath() + "/Servers/" + serverName;
	}

	@Override
	public File getServerInfoFile() {
		return new File(serverSettingsDir, "serverInfo.xml");
	}

	@Override
	public IHdpRuntimeConfiguration getRuntimeConfiguration() {
		return runtimeConfiguration;
	}

	@Override
	public void load(final String localHostname, final String serverName, final File serverSettingsDir, final File serverConfigDir) throws HdpServerConfigurationException {
		logger.log(HdpLogger.FINEST, "load", "start, serverName: " + serverName);
		this.localHostname = localHostname;
		this.serverName = serverName;
		this.serverSettingsDir = serverSettingsDir;
		this.serverConfigDir = serverConfigDir;
		logger.log(HdpLogger.FINEST, "load", "localHostname: " + localHostname + ", serverName: " + serverName + ", serverSettingsDir: " + serverSettingsDir.getAbsolutePath() + ", serverConfigDir: " + serverConfigDir.getAbsolutePath());
		// Only derived when unset, so a second load with another serverName keeps the first
		// directory.
		if (localDirectory == null) {
			localDirectory = new File(serverSettingsDir, serverName);
		}
		File configFile = this.getLocalServerConfigFile();
		if (!configFile.exists()) {
			logger.log(HdpLogger.FINEST, "load", "end, configuration file not existing: " + configFile);
			return;
		}
		logger.log(HdpLogger.FINEST, "load", "load configuration file: " + configFile);
		// Cleared before parsing, so a failure below leaves no modules and no databases.
		// serverInfoItems is only replaced after loadConfiguration returns.
		databases = new IHdpDatabase[0];
		serverModules = new ServerModuleWorkingCopyImpl[0];
		try {
			HashMap<String, String> externalCluster = new HashMap<String, String>();
			// Fresh component working copies from the engine, keyed by module name, are used to
			// rebuild the modules described in the file.
			Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> moduleNameComponentInfoMap = runtimeConfiguration.getCommonEngine().getHdpServerComponentMap(runtimeConfiguration);
			ArrayList<IHdpDatabase> databaseList = new ArrayList<IHdpDatabase>();
			ArrayList<IHdpServerInfoItem> serverInfoList = new ArrayList<IHdpServerInfoItem>();
			ArrayList<ServerModuleWorkingCopyImpl> serverModuleWorkingCopyList = new ArrayList<ServerModuleWorkingCopyImpl>();
			// The empty map and lists are handed in and read back afterwards, so whatever this
			// call adds becomes the new state.
			ProgressMonitorAdapter.MonitorEvent.loadConfiguration(configFile, runtimeConfiguration, moduleNameComponentInfoMap, externalCluster, databaseList, serverModuleWorkingCopyList, serverInfoList);
			serverModules = serverModuleWorkingCopyList.toArray(new ServerModuleWorkingCopyImpl[serverModuleWorkingCopyList.size()]);
			databases = databaseList.toArray(new IHdpDatabase[databaseList.size()]);
			serverInfoItems = serverInfoList.toArray(new IHdpServerInfoItem[serverInfoList.size()]);
			externalClusterHost = externalCluster.get("host");
			// Without a host entry, the port, user, scripts, working directory and init script
			// keep their current values.
			if (externalClusterHost != null) {
				String portStr = externalCluster.get("port");
				if (portStr == null) {
					externalClusterPort = 22;
				} else {
					// A value that is not a number throws NumberFormatException. The catch below
					// turns it into HdpServerConfigurationException.
					externalClusterPort = Integer.parseInt(portStr);
				}
				// When a host is present, these are taken from the map even if absent there. So
				// user and workingDir become null instead of keeping the defaults set on the
				// fields.
				externalClusterUser = externalCluster.get("user");
				externalClusterProfileScripts = externalCluster.get("profileScripts");
				externalClusterWorkingDir = externalCluster.get("workingDir");
				externalClusterInitScript = externalCluster.get("initScript");
				logger.log(HdpLogger.FINEST, "load", "externalClusterHost: " + externalClusterHost + ", externalClusterPort: " + externalClusterPort + ", externalClusterUser: " + externalClusterUser + ", externalClusterProfileScripts: " + externalClusterProfileScripts + ", externalClusterWorkingDir: " + externalClusterWorkingDir + ", externalClusterInitScript: " + externalClusterInitScript);
			} else {
				logger.log(HdpLogger.FINEST, "load", "externalClusterHost is null");
			}
		} catch(Exception e) {
			logger.log(HdpLogger.SEVERE, "load", "Fail to load configuration, " + e.getMessage(), e);
			throw new HdpServerConfigurationException("Fail to load configuration, " + e.getMessage(), e);
		}
		logger.log(HdpLogger.FINEST, "load", "end from configuration file");
	}

	@Override
	public void setLocalHostname(final String localHostname) {
		this.localHostname = localHostname;
	}

	@Override
	public void save(final boolean savedAs) throws HdpServerConfigurationException {
		if (serverConfigDir == null) {
			logger.log(HdpLogger.SEVERE, "save", "start, serverConfigDir is null");
			return;
		}
		try {
			File configFile = this.getLocalServerConfigFile();
			logger.log(HdpLogger.FINEST, "save", "start, configuration file: " + configFile.getAbsolutePath());
			File configParent = configFile.getParentFile();
			// Creates the config directory on the first save so the file can be written.
			if (!configParent.exists()) {
				configParent.mkdirs();
			}
			HashMap<String, String> externalCluster = new HashMap<String, String>();
			// The external-cluster settings are written only when a host is set. This matches
			// load, which reads the other keys only when "host" is present.
			if (externalClusterHost != null) {
				externalCluster.put("host", externalClusterHost);
				if (externalClusterPort != 22) {
					externalCluster.put("port", Integer.toString(externalClusterPort));
				}
				if (externalClusterUser != null) {
					externalCluster.put("user", externalClusterUser);
				}
				if (externalClusterProfileScripts != null) {
					externalCluster.put("profileScripts", externalClusterProfileScripts);
				}
				if (externalClusterWorkingDir != null) {
					externalCluster.put("workingDir", externalClusterWorkingDir);
				}
				if (externalClusterInitScript != null) {
					externalCluster.put("initScript", externalClusterInitScript);
				}
			}
			// Order matters: write the file, let the engine post-process, then clear the dirty
			// flag and notify. If any step throws, serverDirty keeps its old value and no event is
			// sent.
			ProgressMonitorAdapter.MonitorEvent.saveConfiguration(configFile, externalCluster, databases, serverModules, serverInfoItems);
			runtimeConfiguration.getCommonEngine().serverPostSave(this, savedAs);
			serverDirty = false;
			firePropertyChange(IHdpServerConfiguration.__MODIFY_HDP_SERVER_CONFIGURE, null, null);
		} catch(Exception e) {
			logger.log(HdpLogger.SEVERE, "save", "Fail to save configuration, " + e.getMessage(), e);
			throw new HdpServerConfigurationException("Fail to save configuration, " + e.getMessage(), e);
		}
		logger.log(HdpLogger.FINEST, "save", "end");
	}

	@Override
	public String[] getFieldSelectItems(final String selectId, final String fieldKey) {
		if (fieldKey == null) {
			return new String[0];
		} else if (fieldKey.equals("${database}")) {
			ArrayList<String> items = new ArrayList<String>();
			for (IHdpDatabase db : databases) {
				items.add(db.getName());
			}
			return items.toArray(new String[items.size()]);
		} else {
			String[] items = fieldKey.split(",");
			return items;
		}
	}

	@Override
	public boolean needHadoopDeploy() {
		return needHadoopDeploy;
	}

	@Override
	public void setNeedHadoopDeploy(final boolean needDeployHadoop) {
		this.needHadoopDeploy = needDeployHadoop;
	}

	@Override
	public void updateServerModule(final IHdpServerModuleWorkingCopy serverModule, final boolean bEnable, final boolean bDeploy, final IHdpServerSettingWorkingCopy moduleSetting) {
		logger.log(HdpLogger.FINEST, "updateServerModule", "start with bEnable: " + bEnable + ", bDeploy: " + bDeploy);
		serverModule.setEnable(bEnable);
		serverModule.forceDeploy(bDeploy);
		if (moduleSetting != null) {
			logger.log(HdpLogger.FINEST, "updateServerModule", "moduleSetting is not null ");
			IHdpServerSettingWorkingCopy settingWorkingCopy = serverModule.getModuleSettingWorkingCopy();
			settingWorkingCopy.set(moduleSetting);
		}
		firePropertyChange(IHdpServerConfiguration.__MODIFY_HDP_SERVER_MODULE_PROPERTY, null, null);
		logger.log(HdpLogger.FINEST, "updateServerModule", "end");	}

	@Override
	public String getExternalClusterHost() {
		return externalClusterHost;
	}

	@Override
	public void setExternalClusterHost(final String externalClusterHost) {
		this.externalClusterHost = externalClusterHost;
	}

	@Override
	public int getExternalClusterPort() {
		return externalClusterPort;
	}

	@Override
	public void setExternalClusterPort(final int externalClusterPort) {
		this.externalClusterPort = externalClusterPort;
	}

	@Override
	public String getExternalClusterUser() {
		return externalClusterUser;
	}

	@Override
	public void setExternalClusterUser(final String externalClusterUser) {
		this.externalClusterUser = externalClusterUser;
	}

	@Override
	public String getExternalClusterProfileScripts() {
		return externalClusterProfileScripts;
	}

	@Override
	public void setExternalClusterProfileScripts(final String externalClusterProfileScripts) {
		this.externalClusterProfileScripts = externalClusterProfileScripts;
	}

	@Override
	public String getExternalClusterWorkingDir() {
		return externalClusterWorkingDir;
	}

	@Override
	public void setExternalClusterWorkingDir(final String externalClusterWorkingDir) {
		this.externalClusterWorkingDir = externalClusterWorkingDir;
	}

	@Override
	public String getExternalClusterInitScript() {
		return externalClusterInitScript;
	}

	@Override
	public void setExternalClusterInitScript(final String externalClusterInitScript) {
		this.externalClusterInitScript = externalClusterInitScript;
	}

	@Override
	public void addDatabase(final IHdpDatabase database) {
		IHdpDatabase[] dbs = new IHdpDatabase[databases.length + 1];
		for (int i = 0; i < databases.length; i ++) {
			dbs[i] = databases[i];
		}
		dbs[databases.length] = database;
		databases = dbs;
	}

	@Override
	public boolean modifyDatabase(final IHdpDatabase database, final IHdpDatabase modified) {
		for (int i = 0; i < databases.length; i ++) {
			IHdpDatabase item = databases[i];
			if (item.getName().equals(database.getName())) {
				databases[i] = modified;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean removeDatabase(final IHdpDatabase database) {
		int removeIndex = -1;
		for (int i = 0; i < databases.length; i ++) {
			IHdpDatabase item = databases[i];
			if (item.getName().equals(database.getName())) {
				removeIndex = i;
			}
		}
		if (removeIndex == -1) {
			return false;
		}
		IHdpDatabase[] dbs = new IHdpDatabase[databases.length - 1];
		for (int i = 0; i < databases.length; i ++) {
			int index = i;
			if (i == removeIndex) {
				continue;
			}
			if (i > removeIndex) {
				index --;
			}
			dbs[index] = databases[i];
		}
		databases = dbs;
		return true;
	}

	@Override
	public void defaultDatabases() {
		loadDatabases();
	}

	@Override
	public IHdpDatabase[] getDatabases() {
		return databases;
	}

	@Override
	public IHdpServerModule[] getServerModules() {
		return serverModules;
	}

	@Override
	public IHdpServerModuleWorkingCopy[] getServerModulesWorkingCopy() {
		return serverModules;
	}

	@Override
	public void refreshNodesSetup() throws HdpServerConfigurationException {
		logger.log(HdpLogger.FINEST, "refreshNodesSetup", "start");
		try {
			Map<String, String> nodeVersionsMap = runtimeConfiguration.getCommonEngine().getServerSetupProperties(this);
			for (ServerModuleWorkingCopyImpl module : serverModules) {
				IHdpServerComponentWorkingCopy[] components = module.getServerComponentsWorkingCopy();
				for (IHdpServerComponentWorkingCopy component : components) {
					for(String nodeName : component.getServerHosts()) {
						String nodeListKey = nodeName + ":" + module.getRuntimeModule().getName();
						if (component.isService()) {
							nodeListKey += ":" + component.getRuntimeService().getServiceName();
						}
						String version = nodeVersionsMap.get(nodeListKey);
						component.setInstalledVersion(nodeName, version);
						logger.log(HdpLogger.FINEST, "refreshNodesSetup", "set " + nodeListKey + " version: " + version);
					}
				}
			}
		} catch(Exception e) {
			logger.log(HdpLogger.WARNING, "refreshNodesSetup", "Fail to get server setup properties, " + e.getMessage(), e);
		}
		logger.log(HdpLogger.FINEST, "refreshNodesSetup", "end");
	}

	@Override
	public IHdpLaunchConfiguration getLaunchConfiguration() {
		try {
			// The launch directory sits under localDirectory and is created when missing.
			File launchDir = new File(localDirectory, ".launch");
			if (!launchDir.exists()) {
				launchDir.mkdirs();
			}
			String host = localHostname;
			if ("0.0.0.0".equals(host)) {
				host = "localhost";
			}
			LocalLaunchConfiguration localLaunchConfiguration = null;
			String[] localHandleModules = new String[0];
			ArrayList<String[]> remoteHandleModulesList = new ArrayList<String[]>();
			ArrayList<RemoteLaunchConfigImpl> remoteLaunchConfigList = new ArrayList<RemoteLaunchConfigImpl>();
			// Each deploy configuration is either the local node or a remote one. With more than
			// one local configuration, the last one wins. With none, the local launch config stays
			// null and localHandleModules stays empty.
			for(IHdpRuntimeDeployConfiguration deployConfiguration : runtimeConfiguration.getRuntimeDeployConfigurations()) {
				boolean clientOnly = deployConfiguration.getDeployNodeType().hasClientOnly();
				IHdpRuntimeDeployNode deployNode = deployConfiguration.getRuntimeDeployNode();
				if (!deployNode.isRemote()) {
					// The first argument is the inverse of clientOnly, so a client-only node is
					// launched without server role.
					localLaunchConfiguration = new LocalLaunchConfiguration(!clientOnly, runtimeConfiguration.needCygwin(), host, localDirectory, runtimeConfiguration.getRuntimeLocationDirectory());
					ArrayList<String> handleModules = new ArrayList<String>();
					for(IHdpRuntimeDeployModule deployModule : deployConfiguration.getDeployMouldes()) {
						IHdpDeployType deployType = deployModule.getInstalledDeployType();
						// Modules with no installed deploy type are skipped, here and in the remote
						// branch.
						if (deployType != null && deployType.isServer()) {
							handleModules.add(deployModule.getModuleName());
						}
					}
					localHandleModules = handleModules.toArray(new String[handleModules.size()]);
				} else {
					IHdpRuntimeDeployRemoteNode remoteNode = (IHdpRuntimeDeployRemoteNode)deployNode;
					String remoteServerDeployPath = getRemoteServerDeployPath(remoteNode);
					String remoteRuntimeDeployPath = remoteNode.getRuntimeRemoteDeployPath();
					// The launch config and its module list are added in the same pass, so index i
					// of both remote arrays refers to the same node.
					remoteLaunchConfigList.add(new RemoteLaunchConfigImpl(!clientOnly, remoteNode.getHost(), remoteNode.getRemotePort(), remoteNode.getRemoteUser(), remoteNode.getRemoteProfileScript(), remoteServerDeployPath, remoteRuntimeDeployPath));
					ArrayList<String> handleModules = new ArrayList<String>();
					for(IHdpRuntimeDeployModule deployModule : deployConfiguration.getDeployMouldes()) {
						IHdpDeployType deployType = deployModule.getInstalledDeployType();
						if (deployType != null && deployType.isServer()) {
							handleModules.add(deployModule.getModuleName());
						}
					}
					remoteHandleModulesList.add(handleModules.toArray(new String[handleModules.size()]));
				}
			}
			return new HdpLaunchConfiguration(launchDir, localLaunchConfiguration, remoteLaunchConfigList.toArray(new RemoteLaunchConfigImpl[remoteLaunchConfigList.size()]), localHandleModules, remoteHandleModulesList.toArray(new String[remoteHandleModulesList.size()][]));
		} catch(Exception e) {
			logger.log(HdpLogger.WARNING, "getLaunchConfiguration", "Fail to get launch configuration, " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public IHdpServerServiceInfo[] getServerServiceInfos() {
		logger.log(HdpLogger.FINEST, "getServerServiceInfos", "start");
		ArrayList<IHdpServerServiceInfo> infos = new ArrayList<IHdpServerServiceInfo>();
		for (IHdpServerModule module : serverModules) {
			if (module.isEnable()) {
				for (IHdpServerComponent component : module.getServerComponents()) {
					if (component.isService()) {
						IHdpRuntimeService runtimeService = component.getRuntimeService();
						for (String serverHost : component.getServerHosts()) {
							infos.add(IHdpCommon.API.createServerServiceInfo(module, runtimeService, serverHost));
						}
					}
				}
			}
		}
		logger.log(HdpLogger.FINEST, "getServerServiceInfos", "end with: " + infos.size());
		return infos.toArray(new IHdpServerServiceInfo[infos.size()]);
	}

	@Override
	public boolean isServerDirty() {
		return this.serverDirty;
	}

	@Override
	public IHdpServerInfoItem[] getServerInfoItems() {
		return serverInfoItems;
	}

	@Override
	public void setServerInfoItems(final IHdpServerInfoItem[] serverInfoItems) {
		this.serverInfoItems = serverInfoItems;
	}

	@Override
	public IHdpServerConfigurationWorkingCopy cloneServerConfiguration() throws HdpServerConfigurationException {
		IHdpServerConfigurationWorkingCopy cloned = new HdpServerConfiguration(runtimeConfiguration);
		cloned.load(localHostname, serverName, serverSettingsDir, serverConfigDir);
		return cloned;
	}

	@Override
	public void selectServerHosts(final boolean defaultHosts) {
		logger.log(HdpLogger.FINEST, "selectServerHosts", "start with " + defaultHosts);
		for (ServerModuleWorkingCopyImpl serverModule : serverModules) {
			logger.log(HdpLogger.FINEST, "setupDefaultDeployConfiguration", "module: " + serverModule.getRuntimeModule().getName());
			boolean hasService = false;
			IHdpServerComponentWorkingCopy nonServiceComponent = null;
			String moduleName = serverModule.getRuntimeModule().getName();
			for (IHdpServerComponentWorkingCopy component : serverModule.getServerComponentsWorkingCopy()) {
				component.clearHosts();
				if (component.isService()) {
					hasService = true;
					if (nonServiceComponent != null) {
						nonServiceComponent.clearHosts();
					}
				} else {
					nonServiceComponent = component;
					if (hasService) {
						nonServiceComponent.clearHosts();
					}
				}
				if (defaultHosts) {
					applyDefaultHosts(moduleName, component);
				}
			}
		}
		logger.log(HdpLogger.FINEST, "selectServerHosts", "end");
	}

	@Override
	public void setupDefaultServerHosts() {
		logger.log(HdpLogger.FINEST, "setupDefaultDeployConfiguration", "start");
		for (ServerModuleWorkingCopyImpl serverModule : serverModules) {
			logger.log(HdpLogger.FINEST, "setupDefaultDeployConfiguration", "module: " + serverModule.getRuntimeModule().getName());
			boolean hasService = false;
			IHdpServerComponentWorkingCopy nonServiceComponent = null;
			String moduleName = serverModule.getRuntimeModule().getName();
			for (IHdpServerComponentWorkingCopy component : serverModule.getServerComponentsWorkingCopy()) {
				component.clearHosts();
				if (component.isService()) {
					if (!component.getRuntimeService().isDefaultEnable()) {
						continue;
					}
					hasService = true;
					if (nonServiceComponent != null) {
						nonServiceComponent.clearHosts();
					}
				} else {
					nonServiceComponent = component;
					if (hasService) {
						nonServiceComponent.clearHosts();
					}
				}
				applyDefaultHosts(moduleName, component);
			}
		}
		logger.log(HdpLogger.FINEST, "setupDefaultDeployConfiguration", "end");
	}

	@Override
	public boolean hasServices() {
		if (runtimeConfiguration.getInstallType().isExternalCluster()) {
			return false;
		}
		return true;
	}

	private void applyDefaultHosts(final String moduleName, final IHdpServerComponentWorkingCopy component) {
		// The engine ranks the component's runtime hosts. Each returned host is added with its
		// priority in the map's iteration order, after the old hosts are cleared.
		IHdpRuntimeService runtimeService = component.getRuntimeService();
		Map<String, Integer> hostsPriorityMap = runtimeConfiguration.getCommonEngine().getDefaultServerComponentHosts(moduleName, runtimeService, component.getRuntimeHosts());
		Iterator<String> iterator = hostsPriorityMap.keySet().iterator();
		component.clearHosts();
		while (iterator.hasNext()) {
			String hostName = iterator.next();
			component.putHost(null, hostName, hostsPriorityMap.get(hostName));
		}
	}

	private void initServerModules() {
		// Builds one module per installed runtime module, enabled as that module's default says. A
		// module with no entry in the engine's map gets an empty component array.
		Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> moduleNameComponentInfoMap = runtimeConfiguration.getCommonEngine().getHdpServerComponentMap(runtimeConfiguration);
		ArrayList<ServerModuleWorkingCopyImpl> serverModuleWorkingCopyList = new ArrayList<ServerModuleWorkingCopyImpl>();
		for (IHdpRuntimeModule runtimeModule : runtimeConfiguration.getInstalledModules()) {
			ServerSetting moduleSetting = new ServerSetting(runtimeModule.getModuleSetting());
			Map<String, IHdpServerComponentWorkingCopy> componentInfoMap = moduleNameComponentInfoMap.get(runtimeModule.getName());
			ServerComponentWorkingCopyImpl[] components = null;
			if (componentInfoMap == null) {
				components = new ServerComponentWorkingCopyImpl[0];
			} else {
				// Components keep the insertion order of the LinkedHashMap. Each value must be a
				// ServerComponentWorkingCopyImpl, or toArray throws ArrayStoreException.
				components = componentInfoMap.values().toArray(new ServerComponentWorkingCopyImpl[componentInfoMap.size()]);
			}
			ServerModuleWorkingCopyImpl serverModule = new ServerModuleWorkingCopyImpl(runtimeModule, runtimeModule.isDefaultServerEnable(), moduleSetting, components);
			logger.log(HdpLogger.INFO, "initModules", "add server module: " + serverModule.getRuntimeModule().getName() + ", components: " + components.length);
			serverModuleWorkingCopyList.add(serverModule);
		}
		serverModules = serverModuleWorkingCopyList.toArray(new ServerModuleWorkingCopyImpl[serverModuleWorkingCopyList.size()]);
	}

	private void loadDatabases() {
		// A copy of the runtime's array, so an in-place modifyDatabase leaves the runtime's
		// defaults as they are.
		databases = runtimeConfiguration.getDatabases().clone();
	}
}
