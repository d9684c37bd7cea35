/*
 * Builds the per-host setup data for installing and configuring the modules of one deployment
 * configuration, as seen from one host. init derives directory paths, URIs, module flags and
 * server counts into a private variable map, which starts as a copy of the context's variables.
 * The query methods build PropertyResolver instances over that map. Through them they produce
 * module property maps, sub-setting maps, user/group text, principals and a module/service
 * summary. Resolving settings also records matching runtime info items into the context's shared
 * info-item map. init must run before any other method, because the maps it fills are null until
 * then.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfig;
import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimePropertySetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSetting;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineConstants;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instances are created by the constructor and become usable only after init.
 */
class HdpHostSetupConfig implements IHdpHostSetupConfig {
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(HdpHostSetupConfig.class);
	
	/**
	 * Info-item values starting with these wildcard prefixes are rewritten to loopback addresses
	 * in loadModuleInfos.
	 */
	private static String httpWildcardUrl = "http://0.0.0.0";
	private static String httpsWildcardUrl = "https://0.0.0.0";
	
	private boolean cygwin; 
	private IHdpRuntimeDeployConfiguration deployConfig;
	private IHdpRuntimeConfiguration runtimeConfig;
	private IHdpServerConfigurationWorkingCopy configWorkingCopy;
	private ServerConfigContext context;
	private String host;
	private String runtimeCanonicalPath;
	private String serverCanonicalPath;
	private String setupArgument;
	
	/**
	 * Private copy of the context variables plus host-specific entries, filled by init. Later
	 * writes through setGlobalVariableValue go to the context's map and are not seen here.
	 */
	private HashMap<String, String> variables;
	/**
	 * Deploy modules keyed by their exact module name. Module lookups in this class only consider
	 * modules present here.
	 */
	private HashMap<String, IHdpRuntimeDeployModule> deployModuleMap;
	/**
	 * Directories to be created for the host. Each init call appends the secondary-namenode path,
	 * so calling init twice lists it twice.
	 */
	private ArrayList<String> newDirectoryPaths = new ArrayList<String>();
	
	/**
	 * Only stores the arguments. All derived state is computed later by init.
	 */
	HdpHostSetupConfig(
			ServerConfigContext context, 
			IHdpRuntimeDeployConfiguration deployConfig,
			String runtimeCanonicalPath, 
			String serverCanonicalPath, 
			String host, 
			String setupArgument) {
		this.context = context;
		this.deployConfig = deployConfig;
		this.host = host;
		this.runtimeCanonicalPath = runtimeCanonicalPath;
		this.serverCanonicalPath = serverCanonicalPath;
		this.setupArgument = setupArgument;
	}
	
	final void init() {
		// A working copy set beforehand, as cloneDemoSetupConfig does, is kept. Otherwise the
		// context's configuration is used.
		if(this.configWorkingCopy==null)
			this.configWorkingCopy = this.context.getConfiguration();
		this.runtimeConfig = configWorkingCopy.getRuntimeConfiguration();
		this.cygwin = this.runtimeConfig.needCygwin();
		logger.log(HdpLogger.FINEST, "init", "_host: "+host+
				", _runtimeCanonicalPath: " + this.runtimeCanonicalPath +
				", _serverCanonicalPath: " + this.serverCanonicalPath);
		
		// Two forms of each path are built. The stripped form (for example C:\srv\x becomes
		// /srv/x) is used for directory variables, and the canonical form (the "Ex" names) is used
		// for file URIs.
		String runtimePath = stripDriveLetter(this.runtimeCanonicalPath);
		String serverPath = stripDriveLetter(this.serverCanonicalPath);
		logger.log(HdpLogger.FINEST, "init", "runtimePath: " + runtimePath +
				", serverPath: " + serverPath);
		String serverVarPath = serverPath + "/var";
		String serverVarPathEx = serverCanonicalPath + "/var";
		String serverEtcPath = serverVarPath + "/etc";
		String serverEtcPathEx = serverVarPathEx + "/etc";
		String serverTmpPath = serverVarPath + "/tmp";
		String serverTmpPathEx = serverVarPathEx + "/tmp";
		String serverLogPath = serverVarPath + "/logs";
		String serverLogPathEx = serverVarPathEx + "/logs";
		String runtimeLocalPath = runtimePath + "/local";
		String runtimeLocalPathEx = this.runtimeCanonicalPath + "/local";
		String hdfsUri = toFileUri(serverCanonicalPath + "/hdfs");
		String securityPath = serverEtcPath + "/security";
		String keytabsPath = securityPath + "/keytabs";
		
		String srcSecondaryPath = "/tmp/hadoop/dfs/namesecondary";
		final String hdfsSecondaryUri = toFileUri(serverVarPathEx+srcSecondaryPath);
		
		newDirectoryPaths.add(serverVarPath + srcSecondaryPath);
		
		this.variables = new HashMap<String, String>();
		// Context variables are copied first, so the host-specific keys put below override any of
		// the same name.
		this.variables.putAll(context.getVariables());
		this.variables.put("HOST", this.host);
		this.variables.put("SERVER_HOST", this.host);
		this.variables.put("HDP_SERVER_DIR", serverPath);
		this.variables.put("HDP_RUNTIME_DIR", runtimePath);
		this.variables.put("HDP_SECURITY_DIR", securityPath);
		this.variables.put("HDP_KDC_KEYTABS", keytabsPath);
		
		this.deployModuleMap = new HashMap<String, IHdpRuntimeDeployModule>();
		// Maps every deploy module. A module-name variable is set to "true" only when the context
		// enables the module, so disabled modules have no such variable at all.
		for(final IHdpRuntimeDeployModule deployModule: this.deployConfig.getDeployMouldes()) {
			String moduleName = deployModule.getModuleName();
			this.deployModuleMap.put(moduleName, deployModule);
			boolean bEnable = context.hasModule(moduleName);
			logger.log(HdpLogger.FINEST, "CONSTRUCT", "deployModuleMap put " + moduleName + 
					", bEnable: " + bEnable);
			if(bEnable) {
				this.variables.put(moduleName, Boolean.toString(bEnable));
			}
		}
		
		// Path variables are put for the name "cygwin" with version "unknown" before the real
		// modules. A deploy module with that same name would overwrite them.
		putComponentVariables(runtimeLocalPath, runtimeLocalPathEx, serverEtcPath, serverEtcPathEx, 
				serverLogPath, serverLogPathEx, serverTmpPath, serverTmpPathEx, "cygwin", "unknown");
		
		for(final IHdpRuntimeDeployModule deployModule: this.deployConfig.getDeployMouldes()) {
			putComponentVariables(runtimeLocalPath, runtimeLocalPathEx, serverEtcPath, serverEtcPathEx, 
					serverLogPath, serverLogPathEx, serverTmpPath, serverTmpPathEx, deployModule.getModuleName(), deployModule.getInstalledVersion());
		}
		
		// Records, for each service component, how many servers run on this host, under a key such
		// as HADOOP:NAMENODE:SERVERS. Both parts of the key are upper-cased, and non-service
		// components are skipped.
		for(final IHdpServerModule serverModule: this.configWorkingCopy.getServerModules()) {
			String moduleName = serverModule.getRuntimeModule().getName().toUpperCase();
			for(final IHdpServerComponent serverComponent: serverModule.getServerComponents()) {
				if(serverComponent.isService() == false)
					continue;
				String serviceName = serverComponent.getRuntimeService().getServiceName().toUpperCase();
				int numOfServers = serverComponent.getNumOfServers(this.host);
				String key = moduleName+":"+serviceName+":SERVERS";
				this.variables.put(key, Integer.toString(numOfServers));
			}
		}
		this.variables.put("HADOOP_HDFS_URI", hdfsUri);
		this.variables.put("HADOOP_HDFS_SECONDARY_URI", hdfsSecondaryUri);
		
		// CROSS_PLATFORM is true when some deploy node is remote and either Cygwin is needed or
		// the deploy node type has client-only. Otherwise it is false.
		boolean crossPlatform = false;
		if (cygwin == true) {
			if(findRemoteNode() != null)
				crossPlatform = true;
		} else {
			if(this.deployConfig.getDeployNodeType().hasClientOnly()) {
				if(findRemoteNode() != null)
					crossPlatform = true;
			}
		}
		this.variables.put("CROSS_PLATFORM", Boolean.toString(crossPlatform));
	}
	
	/**
	 * Clones the server configuration and uses its first deploy configuration. The clone throws an
	 * index error if there is none. The new instance shares this instance's context and paths,
	 * gets the cloned working copy before init, and so does not read the context's configuration.
	 */
	public IHdpHostSetupConfig cloneDemoSetupConfig() throws Exception {
		IHdpServerConfigurationWorkingCopy workingCopy = this.configWorkingCopy.cloneServerConfiguration();
		IHdpRuntimeDeployConfiguration deployConfig = workingCopy.getRuntimeConfiguration().getRuntimeDeployConfigurations()[0];
		
		HdpHostSetupConfig hostSetupConfig = 
				new HdpHostSetupConfig(this.context, deployConfig, 
						this.runtimeCanonicalPath, this.serverCanonicalPath, 
						this.host, this.setupArgument);
		hostSetupConfig.configWorkingCopy = workingCopy;
		hostSetupConfig.init();
		return hostSetupConfig;
	}
	
	public boolean isDemo() {
		return IHdpEngine.API.isDemo();
	}
	
	/**
	 * Names are returned in the same order as the runtime's module array.
	 */
	public String[] getRuntimeAllModuleNames() {
		IHdpRuntimeModule[] runtimeModules = this.runtimeConfig.getRuntimeAllModules();
		String []runtimeModuleNames = new String[runtimeModules.length];
		for(int i=0; i<runtimeModuleNames.length; ++i) {
			runtimeModuleNames[i] = runtimeModules[i].getName();
		}
		return runtimeModuleNames;
	}
	
	public String getRuntimeID() {
		return this.runtimeConfig.getRuntimeID();
	}

	/**
	 * Derived on each call with the same drive-letter stripping that init uses.
	 */
	public String getRuntimeUnixPath() {
		return stripDriveLetter(this.runtimeCanonicalPath);
	}
	
	public String getServerUnixPath() {
		return stripDriveLetter(this.serverCanonicalPath);
	}

	public String getHost() {
		return this.host;
	}

	/**
	 * Emits one name=groups line, with groups joined by commas. The first line has the key
	 * __DEFAULT, then come server users, then client users. A user in both lists appears twice,
	 * and a null group array is appended as the text null.
	 */
	public String getUserGroupsContent() {
		StringBuilder userGroupsContent = new StringBuilder();
		userGroupsContent.append("__DEFAULT=").append(joinWithComma(ServerConfigContext.getDefaultGroups())).append("\n");
		for(String u : context.getServerUsers()) {
			userGroupsContent.append(u).append("=").append(joinWithComma(ServerConfigContext.getGroups(u))).append("\n");
		}
		for(String u : context.getClientUsers()) {
			userGroupsContent.append(u).append("=").append(joinWithComma(ServerConfigContext.getGroups(u))).append("\n");
		}
		return userGroupsContent.toString();
	}

	/**
	 * Server users become user::host, using the HADOOP:HOST:NAMENODE variable as the host. That
	 * host is null if the variable is absent. Client users become user:identity. Server entries
	 * come first.
	 */
	public String[] getPrincipals() {
		String host = this.variables.get("HADOOP:HOST:NAMENODE");
		ArrayList<String> principalsList = new ArrayList<String>();
		for(String user:this.context.getServerUsers()) {
			String principal = user+"::" + host;
			principalsList.add(principal);
		}
		for(String user:this.context.getClientUsers()) {
			String principal = user+":"+ServerConfigContext.identity(user);
			principalsList.add(principal);
		}
		return principalsList.toArray(new String[principalsList.size()]);
	}
	
	public boolean isKerberos() {
		return context.isKerberosEnabled();
	}
	
	/**
	 * True only if the module is in this deploy configuration and the context also reports it
	 * enabled.
	 */
	public boolean hasModule(String moduleName) {
		if(this.deployModuleMap.containsKey(moduleName) == false) {
			return false;
		}
		return context.hasModule(moduleName);
	}


	public String getVariableValue(String key) {
		return this.variables.get(key);
	}
	
	/**
	 * Writes to the context's shared map, not to this instance's copy. getVariableValue does not
	 * return the value until a later init copies it.
	 */
	public void setGlobalVariableValue(String key, String value) {
		this.context.getVariables().put(key, value);
	}

	/**
	 * Looks up MODULE:HOSTS:SERVICE, with both parts upper-cased. It splits the value on commas
	 * and compares each entry exactly with this host, with no trimming. A missing variable means
	 * false.
	 */
	public boolean isServerHost(String moduleName, String serviceName) {
		final String key = moduleName.toUpperCase() + ":HOSTS:" + serviceName.toUpperCase();
		final String value = variables.get(key);
		if(value == null) 
			return false;
		String []hosts = value.split(",");
		for(String str: hosts) {
			if(str.equals(this.host))
				return true;
		}
		return false;
	}

	/**
	 * Unknown modules, and modules with no installed deploy type, count as not client-deployed.
	 */
	public boolean isClientDeploy(String moduleName) {
		IHdpRuntimeDeployModule deployModule = this.deployModuleMap.get(moduleName);
		if(deployModule == null) 
			return false;
		IHdpDeployType deployType = deployModule.getInstalledDeployType();
		return deployType != null && deployType.isClient();
	}

	/**
	 * The requested type may still be switched to server inside loadModuleSetting when the
	 * module's installed deploy type is a server.
	 */
	public Map<String, String> getModuleProps(String moduleName, ClientServeType type) {
		return loadModuleSetting(moduleName, toPropertyType(type), null);
	}

	/**
	 * SERVER:NAME and SERVER:INDEX are added as extra variables so property templates can refer to
	 * the specific server instance. For example, index 2 is seen as the string "2".
	 */
	public Map<String, String>  getModulePropsByServiceIndex(String moduleName, ClientServeType type,
			String serviceName, int index) {
		HashMap<String, String> subVariableMap = new HashMap<String, String>();
		subVariableMap.put("SERVER:NAME", serviceName);
		subVariableMap.put("SERVER:INDEX", Integer.toString(index));
		return loadModuleSetting(moduleName, toPropertyType(type), subVariableMap); 
	}
	
	/**
	 * The property type is server only when the installed deploy type is a server. An unknown
	 * module or a missing deploy type falls back to client.
	 */
	public Map<String, String> getModuleSubProps(String moduleName, String settingName) {
		IHdpRuntimeDeployModule deployModule = this.deployModuleMap.get(moduleName);
		EHdpPropertyType type = EHdpPropertyType.client;
		IHdpDeployType deployType = deployModule == null ? null : deployModule.getInstalledDeployType();
		if(deployType!=null && deployType.isServer()) {
			type = EHdpPropertyType.server;
		}
		return collectSubProps(moduleName, settingName, type, null);
	}
	
	public Map<String, String> getModuleSubPropsByClient(String moduleName, String settingName, String serviceName) {
		HashMap<String, String> subVariableMap = new HashMap<String, String>();
		// A null service name is substituted with "client" before it becomes SERVER:NAME.
		if (serviceName == null) {
			serviceName = "client";
		}
		subVariableMap.put("SERVER:NAME", serviceName);
		
		return collectSubProps(moduleName, settingName, EHdpPropertyType.client, subVariableMap);
	}

	/**
	 * Always resolves server-type properties, with the service name and index available as
	 * variables.
	 */
	public Map<String, String> getModuleSubPropsByServiceIndex(String moduleName, String settingName,
			String serviceName, int index) {
		HashMap<String, String> subVariableMap = new HashMap<String, String>();
		subVariableMap.put("SERVER:NAME", serviceName);
		subVariableMap.put("SERVER:INDEX", Integer.toString(index));
		
		return collectSubProps(moduleName, settingName, EHdpPropertyType.server, subVariableMap);
	}

	/**
	 * Returns the count from the first service component whose service name matches exactly, with
	 * case significant. It returns 0 when no component matches.
	 */
	public int getNumOfServers(String moduleName, String serviceName) {
		for(final IHdpServerComponent component:this.context.getComponents(this.host, moduleName)) {
			if(component.isService() && serviceName.equals(component.getRuntimeService().getServiceName())) {
				return component.getNumOfServers(this.host);
			}
		}
		return 0;
	}

	public String[] getNewDirectoryPaths() {
		return this.newDirectoryPaths.toArray(new String[this.newDirectoryPaths.size()]);
	}
	
	/**
	 * Produces one line per deploy module. HashMap key order decides the line order, so it is not
	 * stable.
	 */
	public String getSetupInfoContent() throws Exception {
		StringBuilder setupContent = new StringBuilder();
		String []moduleNames = this.deployModuleMap.keySet().toArray(new String[this.deployModuleMap.size()]);
		for(final String moduleName : moduleNames) {
			appendComponentInfo(setupContent, moduleName, this.context.getComponents(this.host, moduleName));
		}
		return setupContent.toString();
	}	
	
	
	/**
	 * Builds directory and URI variables under the upper-cased module name. For runtime path
	 * /rt/local and module hive, the results include HIVE_HOME=/rt/local/hive and
	 * HIVE_CONF_DIR=<etc>/hive/client, and HIVE_HOME_URI is built from the canonical path. Paths
	 * are built before upper-casing, so directory names keep the original case.
	 */
	private void putComponentVariables(
			String runtimePath,
			String runtimePathEx,
			String overlayEtcPath, 
			String overlayEtcPathEx, 
			String overlayLogPath, 
			String overlayLogPathEx, 
			String overlayTmpPath,
			String overlayTmpPathEx,
			String moduleName,
			String moduleVersion) {
		
		String componentPath = runtimePath + "/" + moduleName;
		String componentUri = toFileUri(runtimePathEx + "/" + moduleName);
		String componentEtcPath = overlayEtcPath + "/" + moduleName;
		String componentEtcUri = toFileUri(overlayEtcPathEx + "/" + moduleName);
		String componentConfPath = componentEtcPath+"/"+"client";
		String componentConfUri = toFileUri(overlayEtcPathEx + "/" + moduleName+"/"+"client");
		String componentLogPath = overlayLogPath + "/" + moduleName;
		String componentLogUri = toFileUri(overlayLogPathEx + "/" + moduleName);
		String componentTmpPath = overlayTmpPath + "/" + moduleName;
		String componentTmpUri = toFileUri(overlayTmpPathEx + "/" + moduleName);
		
		logger.log(HdpLogger.FINEST, "makeComponentVariable", "name: " + moduleName +
				", version:" + moduleVersion+
				", home="+componentPath+
				", homeUri="+componentUri+
				", etcPath="+componentEtcPath+
				", etcUri="+componentEtcUri+
				", logPath="+componentLogPath+
				", logUri="+componentLogUri+
				", tmpPath="+componentTmpPath+
				", tmpUri="+componentTmpUri);
		
		moduleName = moduleName.toUpperCase();
		this.variables.put(moduleName+"_HOME", componentPath);
		this.variables.put(moduleName+"_VERSION", moduleVersion);
		this.variables.put(moduleName+"_HOME_URI", componentUri);
		this.variables.put(moduleName+"_ETC_DIR", componentEtcPath);
		this.variables.put(moduleName+"_ETC_URI", componentEtcUri);
		this.variables.put(moduleName+"_CONF_DIR", componentConfPath);
		this.variables.put(moduleName+"_CONF_URI", componentConfUri);
		this.variables.put(moduleName+"_LOG_DIR", componentLogPath);
		this.variables.put(moduleName+"_LOG_URI", componentLogUri);
		this.variables.put(moduleName+"_TMP_DIR", componentTmpPath);
		this.variables.put(moduleName+"_TMP_URI", componentTmpUri);
	}
	
	/**
	 * Builds the property map for one sub-setting. The steps run in this order: matching service
	 * and port properties, the sub-setting's own properties, then deploy-field properties. Later
	 * puts replace earlier values for the same key. Defaults fill only keys still missing. An
	 * unknown module or deploy module yields an empty map after logging.
	 */
	private Map<String, String> collectSubProps(String moduleName,
			String settingName, 
			EHdpPropertyType type,
			HashMap<String, String> subVariableMap) {
		LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
		IHdpServerModule module = this.context.getModule(moduleName);
		if(module == null) {
			logger.log(HdpLogger.SEVERE, "getModuleSubProps", "fail to find module: " + moduleName);
			return settings;
		}
		IHdpRuntimeDeployModule deployModule = this.deployModuleMap.get(moduleName);
		if(deployModule == null) {
			logger.log(HdpLogger.SEVERE, "getModuleSubProps", "fail to find runtimeDeployModule: " + moduleName);
			return settings;
		}

		PropertyResolver resolver = this.createResolver(module, subVariableMap);
		
		IHdpServerService []services = module.getModuleSetting().getServerServices();
		loadServerServiceProperties(moduleName, settingName, type, settings, resolver, services);
		
		// A missing sub-setting returns only the service/port properties. Deploy fields, defaults
		// and info items are then not processed.
		IHdpServerSubSetting subSetting = module.getModuleSetting().getSubSetting(settingName);
		if(subSetting == null) {
			logger.log(HdpLogger.FINEST, "getModuleSubProps", "sub setting does not exist: " + settingName);
			return settings;
		}
		
		String []propNames = subSetting.getPropertyNames(type);
		logger.log(HdpLogger.FINEST, "getModuleSubProps", "module "+moduleName
				+", propNames: "+propNames.length);
		for(String propKey : propNames) {
			String propValue = subSetting.getPropertyValue(type, propKey);
			logger.log(HdpLogger.FINEST, "getModuleSubProps", "module "+moduleName+": "+propKey+"="+propValue);
			setProperty(resolver, settings, propKey, propValue);
		}
		
		loadDeployFields(resolver, module, type, settings, settingName);
		
		IHdpRuntimeModule runtimeModule = module.getRuntimeModule();
		
		// Module-wide property configurations are merged over the sub-setting defaults, so they
		// win for duplicate keys.
		Map<String, IHdpPropertyConfiguration> defaultPropConfigs = getDefaultPropertyConfigs(runtimeModule, settingName);
		defaultPropConfigs.putAll(getPropertyConfigs(runtimeModule));
		resolveDefaults(resolver, settings, defaultPropConfigs);
		
		// The resolver now evaluates against the collected settings, so info-item values can refer
		// to the properties just resolved.
		resolver.setPropertyConfigs(defaultPropConfigs);
		resolver.setVariables(settings);
		
		loadModuleInfos(module, settingName, type, resolver);
		
		return settings;
	}

	/**
	 * Writes module:version|svc1,svc2. The version comes from the first service component on this
	 * host. Services with null names are left out, so the output looks like
	 * hadoop:V|namenode,datanode. A module with no service components yields just hadoop: followed
	 * by a newline.
	 */
	private void appendComponentInfo(final StringBuilder builder, final String moduleName, final IHdpServerComponent []components) {
		builder.append(moduleName).append(":");
		boolean isFirst = true;
		for(IHdpServerComponent component:components) {
			if(component.isService() == false)
				continue;
			String serviceName = component.getRuntimeService().getServiceName();
			if(isFirst == true) {
				String moduleVersion = component.getinstalledVersion(host);
				builder.append(moduleVersion);
			}
			// If the first service's name is null, isFirst still turns false. The next name is
			// then appended after a comma instead of a bar.
			if(serviceName != null) {
				if(isFirst == true)
					builder.append("|");
				else
					builder.append(",");
				builder.append(serviceName);
			}
			isFirst = false;
		}
		builder.append("\n");
	}
	
	/**
	 * Both the name and the value are evaluated, so either may contain placeholders. A null
	 * evaluated value leaves any existing entry for that key untouched.
	 */
	private static void setProperty(PropertyResolver resolver, HashMap<String, String> settings, String propName, String propValue) {
		String key = resolver.evaluate(propName);
		String value = resolver.evaluate(propValue);
		logger.log(HdpLogger.FINEST, "setProperty", "propName: " + propName +
				", propValue: " + propValue + 
				", newPropName: " + key +
				", newPropValue: " + value);
		if(value!=null) {
			settings.put(key, value);
		}
	}

	/**
	 * Resolution builds two resolvers. The first evaluates the module's deploy property values
	 * against the variables plus any sub-variables, and each non-null result is stored under its
	 * property name. A second resolver is then built over the enlarged map, so settings can refer
	 * to the evaluated deploy properties. The local flag is true when this deploy node is not
	 * remote.
	 */
	private PropertyResolver createResolver(
			IHdpServerModule module, 
			HashMap<String, String> subVariableMap) {
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.putAll(this.variables);
		
		if(subVariableMap != null) {
			vars.putAll(subVariableMap);
		}
		
		IHdpServerSetting moduleSetting = module.getModuleSetting();
		
		PropertyResolver resolver = new PropertyResolver(
				!this.deployConfig.getRuntimeDeployNode().isRemote(), 
				vars, this.runtimeConfig.getDatabases());
		for(String deployPropName : moduleSetting.getDeployPropertyNames()) {
			String deployPropValue = moduleSetting.getDeployPropertyValue(deployPropName);
			if(deployPropValue != null) {
				String solvedPropValue = resolver.evaluate(deployPropValue);
				vars.put(deployPropName, solvedPropValue);
			}
		}
		
		resolver = new PropertyResolver(
				!this.deployConfig.getRuntimeDeployNode().isRemote(), 
				vars, this.runtimeConfig.getDatabases());

		return resolver;
		
	}

	/**
	 * Runs repeated passes over the configurations. Each pass adds an evaluated default for every
	 * key not yet in the settings for which hasPlaceholder returns true against the current
	 * settings. A default may depend on one added in an earlier pass. The loop ends after a pass
	 * adds nothing, which must happen because added keys are skipped afterward.
	 */
	private boolean resolveDefaults(PropertyResolver resolver, HashMap<String, String> settings, 
			Map<String, IHdpPropertyConfiguration> propConfigs) {
		while(true) {
			boolean bChanged = false;
			for(String key : propConfigs.keySet()) {
				if(settings.containsKey(key) == true) {
					continue;
				}
				IHdpPropertyConfiguration propConfig = propConfigs.get(key);
				String defaultValue = propConfig.getDefaultValue();
				if(resolver.hasPlaceholder(settings, defaultValue) == false) {
					continue;
				}
				settings.put(key, resolver.evaluate(defaultValue));
				bChanged = true;
			}
			if(bChanged == false) {
				return false;
				
			}
		}
	}

	/**
	 * Any exception is turned into an empty mutable map, so callers can still putAll into it.
	 */
	private static Map<String, IHdpPropertyConfiguration> getDefaultPropertyConfigs(IHdpRuntimeModule module, String settingName) {
		Map<String, IHdpPropertyConfiguration> propConfigs = null;
		try {
			propConfigs = module.getDefaultPropertyConfigurations(settingName);
		} catch(Exception e){
			propConfigs = new HashMap<String, IHdpPropertyConfiguration>();
		}
		return propConfigs;
	}
	
	/**
	 * Only services whose MODULE:HOST:SERVICE variable is set contribute. A service or port
	 * property applies when its sub-setting matches, with null matching null. Its type must be
	 * null or equal to the requested type, and both its name and value must be non-null.
	 */
	private void loadServerServiceProperties(String moduleName, String settingName, EHdpPropertyType type,
			LinkedHashMap<String, String> settings, PropertyResolver resolver,
			IHdpServerService[] services) {
		logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "setting: "
			+settingName+", type: "+type);
		for(IHdpServerService service : services) {
			IHdpRuntimeService runtimeService = service.getRuntimeService();
			String serviceName = runtimeService.getServiceName();
			String key = moduleName.toUpperCase() + ":HOST:" +   serviceName.toUpperCase();
			if(this.variables.get(key) == null) {
				logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "key: "+key+
						" does not have host");
				continue; //do not has service
			}

			String serviceSetting = runtimeService.getSubSettingName();
			EHdpPropertyType propType = runtimeService.getPropertyType();
			String propName = runtimeService.getPropertyName();
			String propValue = runtimeService.getPropertyValue();
			logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "Host read subString: "
					+serviceSetting+", propertyName: "+propName+
					", propertyFormat: "+propValue+
					", propertyType: "+propType);
			if( (serviceSetting == null && settingName == null) ||
					(serviceSetting != null && serviceSetting.equals(settingName)) ) {
				if(propType==null || propType == type) {
					if(propName != null && propValue != null) {
						logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "Host setProperty propertyName: "
								+propName+", propertyFormat: "+propValue);
						setProperty(resolver, settings, propName, propValue);
					}
				}
			}
			
			// Port properties are checked for every service that has a host, even when the
			// service's own property did not match.
			IHdpServerServicePort []servicePorts = service.getServerServicePorts();
			for(IHdpServerServicePort servicePort : servicePorts) {
				IHdpRuntimeServicePort serviceStartPort = servicePort.getRuntimeServicePort();
				String portSubSetting = serviceStartPort.getSubSettingName();
				EHdpPropertyType portType = serviceStartPort.getPropertyType();
				String portPropertyName = serviceStartPort.getPropertyName();
				String portPropertyFormat = serviceStartPort.getPropertyValue();
				logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "Port read portSubSetting: "
						+portSubSetting+", portPropertyName: "+portPropertyName+
						", portPropertyFormat: "+portPropertyFormat+
						", portPropertyType: "+portType);
				if( (portSubSetting == null && settingName == null) ||
						(portSubSetting != null && portSubSetting.equals(settingName)) ) {
					if(portType==null || portType == type) {
						if(portPropertyName != null && portPropertyFormat != null) {
							logger.log(HdpLogger.FINEST, "loadServerServiceProperties", "Port setProperty propertyName: "
									+portPropertyName+", propertyFormat: "+portPropertyFormat);
							setProperty(resolver, settings, portPropertyName, portPropertyFormat);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the core (no sub-setting) property map. It follows the same order as collectSubProps
	 * but reads the module's setting properties and takes defaults from the CORE configuration. A
	 * server installed deploy type forces server-type properties whatever type was requested.
	 */
	private HashMap<String, String> loadModuleSetting(String moduleName,
			EHdpPropertyType type, HashMap<String, String> subVariableMap) {
		LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
		IHdpServerModule module = this.context.getModule(moduleName);
		if(module == null) {
			logger.log(HdpLogger.SEVERE, "loadModuleSetting", "fail to find module: " + moduleName);
			return settings;
		}
		IHdpRuntimeDeployModule deployModule = this.deployModuleMap.get(moduleName);
		if(deployModule == null) {
			logger.log(HdpLogger.SEVERE, "loadModuleSetting", "fail to find runtimeDeployModule: " + moduleName);
			return settings;
		}
		IHdpDeployType deployType = deployModule.getInstalledDeployType();
		if(deployType!=null && deployType.isServer()) {
			type = EHdpPropertyType.server;
		}
		
		PropertyResolver resolver = this.createResolver(module, subVariableMap);
		
		IHdpServerService []services = module.getModuleSetting().getServerServices();
		loadServerServiceProperties(moduleName, null, type, settings, resolver, services);
		
		IHdpServerSetting moduleSetting = module.getModuleSetting();
		String []propNames = moduleSetting.getSettingPropertyNames(type);
		
		logger.log(HdpLogger.FINEST, "loadModuleSetting", "module "+moduleName
				+", propNames: "+propNames.length);
		for(String propKey : propNames) {
			String propValue = moduleSetting.getSettingPropertyValue(type, propKey);
			logger.log(HdpLogger.FINEST, "loadModuleSetting", "module "+moduleName+": "+propKey+"="+propValue);
			setProperty(resolver, settings, propKey, propValue);
		}
		
		loadDeployFields(resolver, module, type, settings, null);
		
		IHdpRuntimeModule runtimeModule = module.getRuntimeModule();
		
		Map<String, IHdpPropertyConfiguration> defaultPropConfigs = getDefaultPropertyConfigs(runtimeModule, HdpEngineConstants.CORE);
		defaultPropConfigs.putAll(getPropertyConfigs(runtimeModule));
		resolveDefaults(resolver, settings, defaultPropConfigs);
		
		resolver.setPropertyConfigs(defaultPropConfigs);
		resolver.setVariables(settings);
		
		loadModuleInfos(module, null, type, resolver);
		
		return settings;
	}
	/**
	 * A changeable field takes the value stored in the module's deploy properties, and a fixed one
	 * takes its default. Either is evaluated first and then used to choose which property settings
	 * apply for this type and sub-setting, with null meaning core.
	 */
	private void loadDeployFields(PropertyResolver resolver, IHdpServerModule module, 
			EHdpPropertyType type, LinkedHashMap<String, String> settings, String settingName) {
		
		logger.log(HdpLogger.FINEST, "loadDeployFields", "start for " + 
				module.getRuntimeModule().getName() + 
				", type: " + type.name());
		
		IHdpServerSetting moduleSetting = module.getModuleSetting();
		IHdpRuntimeModule runtimeModule = module.getRuntimeModule();
		IHdpDeployField []deployFields = runtimeModule.getModuleSetting().getDeployFields();
		for(IHdpDeployField field : deployFields) {
			String caseValue;
			if (field.isChangeable()) {
				caseValue = moduleSetting.getDeployPropertyValue(field.getName());
			} else {
				caseValue = field.getDefaultValue();
			}

			if(caseValue != null) {
				caseValue = resolver.evaluate(caseValue);
			}
			
			logger.log(HdpLogger.FINEST, "loadDeployFields", "field: " + field.getName() + 
					", caseValue: " + caseValue);
			IHdpRuntimePropertySetting []propertySettings = 
					field.getPropertySettingsByType(caseValue, type, settingName);
			for(IHdpRuntimePropertySetting propertySetting:propertySettings) {
				String propName = propertySetting.getName();
				String propValue = propertySetting.getValue();
				setProperty(resolver, settings, propName, propValue);
				logger.log(HdpLogger.FINEST, "loadDeployFields", "setProperty name: " + propName + 
						", value: " + propValue);
			}
		}
		logger.log(HdpLogger.FINEST, "loadDeployFields", "end");
	}

	/**
	 * Like getDefaultPropertyConfigs, it falls back to an empty mutable map on any exception.
	 */
	private static Map<String, IHdpPropertyConfiguration> getPropertyConfigs(
			IHdpRuntimeModule module) {
		Map<String, IHdpPropertyConfiguration> propConfigs = null;
		try {
			propConfigs = module.getPropertyConfigurations();
		} catch(Exception e){
			propConfigs = new HashMap<String, IHdpPropertyConfiguration>();
		}
		return propConfigs;
	}
	private void loadModuleInfos(IHdpServerModule module, String settingName,
			EHdpPropertyType type, PropertyResolver resolver) {
		IHdpRuntimeModule runtimeModule = module.getRuntimeModule();
		IHdpRuntimeSetting moduleSetting = runtimeModule.getModuleSetting();
		String moduleName = runtimeModule.getName();
		logger.log(HdpLogger.FINEST, "loadModuleInfos", "start moduleName:" + moduleName);
		HashSet<String> serviceNames = new HashSet<String>();
		for (final IHdpServerComponent component:module.getServerComponents()) {
			if(component.isService() == false) 
				continue;
			if(component.getServerHosts().length == 0)
				continue;
			String serviceName = component.getRuntimeService().getServiceName();
			logger.log(HdpLogger.FINEST, "loadModuleInfos", "serviceName:" + serviceName);
			serviceNames.add(serviceName);
		}
		for (final IHdpRuntimeInfoItem infoItem: moduleSetting.getRuntimeInfoItems()) {
			String itemSubSetting = infoItem.getSubSetting();
			String serviceName = infoItem.getServiceName();
			String itemName = infoItem.getItemName();
			String itemDesc = infoItem.getItemDescription();
			String itemValue = infoItem.getItemValue();
			EHdpPropertyType itemType = infoItem.getItemType();
			/* print only matched */
			if(  ((settingName == null && itemSubSetting == null) 
					|| (settingName != null && settingName.equals(itemSubSetting))) && 
					( (itemType==null || itemType == type) &&
							(serviceName==null || serviceNames.contains(serviceName)) )) {
				if( (isKerberos() == false) && (itemName.toLowerCase().endsWith("principal")) ) {
					continue;
				}
				logger.log(HdpLogger.FINEST, "loadModuleInfos", "itemSubSetting: " + itemSubSetting + 
						", serviceName: " + serviceName + 
						", itemType: " + itemType + 
						", itemName: " + itemName + 
						", itemValue: " + itemValue);
				String key = itemName;
				String desc = itemDesc;
				String value = resolver.evaluate(itemValue);
				if( (moduleName==null) || (desc==null) || (value==null) ) {
					logger.log(HdpLogger.SEVERE, "addHdpInfoItem", "some parameter is null, " +
							"id: " + key +
							", name: " + moduleName + 
							", itemName: " + desc +
							", itemDesc: " + value);
					continue;
				}
				if(value.startsWith(httpWildcardUrl)) {
					value = "http://127.0.0.1"+value.substring(httpWildcardUrl.length());
				}
				if(value.startsWith(httpsWildcardUrl)) {
					value = "https://127.0.0.1"+value.substring(httpsWildcardUrl.length());
				}
				// The key combines name and value with a tab. A repeat of the same pair, even from
				// another module or call, keeps the first entry stored in the context.
				String targetKey = key + "\t" + value;
				LinkedHashMap infoItems = this.context.getInfoItems();
				if(infoItems.containsKey(targetKey) == false) {
					infoItems.put(targetKey, IHdpCommon.API.createServerInfoItem(key, moduleName, serviceName, desc, value));
				}
			}
		}
		logger.log(HdpLogger.FINEST, "loadModuleInfos", "end moduleName:" + moduleName);
	}
	
	/**
	 * Returns the first remote node across all deploy configurations of the working copy, or null
	 * if none is remote.
	 */
	private IHdpRuntimeDeployRemoteNode findRemoteNode() {
		for(IHdpRuntimeDeployConfiguration config:
			this.configWorkingCopy.getRuntimeConfiguration().getRuntimeDeployConfigurations()) {
			IHdpRuntimeDeployNode node = config.getRuntimeDeployNode();
			if(node.isRemote() == true) {
				return (IHdpRuntimeDeployRemoteNode) node;
			}
		}
		return null;
	}
	
	/**
	 * Any other value throws. A null argument reaches the message's toString and so ends in a
	 * NullPointerException.
	 */
	private static EHdpPropertyType toPropertyType(ClientServeType clientServeType) {
		if(clientServeType == ClientServeType.server) {
			return EHdpPropertyType.server;
		} else if(clientServeType == ClientServeType.client) {
			return EHdpPropertyType.client;
		} else {
			throw new RuntimeException("ClientServeType is not valid: " + clientServeType.toString());
		}
	}
	
	/**
	 * Backslashes become slashes and everything up to the first colon is removed. A colon at index
	 * 0 is left as is. For example, D:\a\b becomes /a/b.
	 */
	private static String stripDriveLetter(String canonicalPath) {
		String unixPath = canonicalPath.replace('\\', '/');
		int pos = unixPath.indexOf(':');
		if(pos>0) {
			unixPath = unixPath.substring(pos+1);
		}
		return unixPath;
	}

	private static String toFileUri(String canonicalPath) {
		String unixPath = canonicalPath.replace('\\', '/');
		int pos = unixPath.indexOf(':');
		if(pos>=0) {
			unixPath = "/"+unixPath;
		}
		return "file://"+unixPath;
	}
	
	/**
	 * A null array returns null, and one element is returned as is. Otherwise the elements are
	 * joined with commas and no spaces, so {a,b,c} becomes a,b,c.
	 */
	private static String joinWithComma(final String[] valueArray) {
		if(valueArray==null) {
			return null;
		}
		if(valueArray.length==1) {
			return valueArray[0];
		}
		StringBuilder s = new StringBuilder();
		s.append(valueArray[0]);
		for(int i=1; i<valueArray.length; ++i) {
			s.append(",").append(valueArray[i]);
		}
		return s.toString();
	}
	


}
