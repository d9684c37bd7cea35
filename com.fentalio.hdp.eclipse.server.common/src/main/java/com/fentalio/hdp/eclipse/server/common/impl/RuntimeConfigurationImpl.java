/*
 * Holds an editable runtime configuration for one runtime directory: download URLs, install types,
 * profiles, users, databases, modules, the local JDK and a list of deploy configurations. The
 * constructor and setInstallType both run load. load reads the settings through RuntimeSettingsXml
 * and then runs loadConfiguration, which reads the saved rt.xml through RuntimeConfigIo, picks the
 * install type, filters all modules into the working set and makes sure a deploy configuration
 * exists. Mutators raise the changed flag, and saveConfiguration writes rt.xml and clears it.
 * setDeployed and refreshDeployedNodes move working and remote state into the installed fields,
 * and the version-file methods merge extra module versions kept in the runtime directory.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpRuntimeConfigurationException;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeProfile;
import com.fentalio.hdp.eclipse.server.common.IHdpUser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

class RuntimeConfigurationImpl implements IHdpRuntimeConfigurationWorkingCopy{
	private static final transient PluginLogger logger = new PluginLogger(RuntimeConfigurationImpl.class);
	
	private IHdpCommonEngine commonEngine;
	private IHdpEnvConfiguration envConfiguration;
	private File runtimeLocationDirectory;
	
	/**
	 * Placeholder until loadConfiguration replaces it with the saved runtime_id or a fresh
	 * millisecond timestamp; refreshDeployedNodes only loads hosts whose reported runtime_id
	 * equals this value.
	 */
	private String runtimeID  = Long.toString(System.currentTimeMillis());
	/**
	 * Starts true; saveConfiguration clears it after a successful write, and loadConfiguration
	 * clears it only when rt.xml was read and installed info was not requested.
	 */
	private boolean changed = true;
	
	/**
	 * Replaced wholesale by load. As a Hashtable it keeps no insertion order and rejects null keys
	 * or values, which is why the default name is captured separately from the loaded order.
	 */
	private Hashtable<String, String> urlMap = new Hashtable<String, String>();
	private String defaultUrlName;
	private IHdpInstallType installType;
	/**
	 * Filled by load in the order the settings supply; getDefaultInstallType takes the first
	 * element.
	 */
	private InstallType[] installTypes;
	
	/**
	 * Working JDK fields are what the user edits; the installed ones below record the last deploy,
	 * and setDeployed copies working into installed.
	 */
	private File jdkLocalWorkingDir;
	private String jdkLocalWorkingVersion;
	private String jdkRequiredVersion;
	
	private File jdkLocalInstalledDir;
	private String jdkLocalInstalledVersion;
	private String installedLicenseType;
	private String defaultProfileVersion;
	private String currentProfileVersion;
	
	/**
	 * Keyed by profile version; load clears and refills it, so a duplicate version keeps the last
	 * profile read.
	 */
	private Hashtable<String, HdpRuntimeProfile> profiles = new Hashtable<String, HdpRuntimeProfile>();
	
	/**
	 * Starts empty so the first load can loop over it safely. Add and remove replace the array
	 * with a resized copy rather than editing it in place.
	 */
	private DeployConfigurationWorkingCopy[] deployConfigs = new DeployConfigurationWorkingCopy[0];
	private IHdpUser[] users;
	private IHdpDatabase[] databases;
	
	/**
	 * workingModules is the subset of allModules available under the current install type; both
	 * arrays hold the same module objects, so version changes made through one show in the other.
	 */
	private RuntimeModuleWorkingCopy[] workingModules;
	private RuntimeModuleWorkingCopy[] allModules;
	
	/**
	 * Names of modules excluded because the install type's module list does not contain them.
	 */
	private String[] unavailableModuleNames;
	
	/**
	 * Passes false for resetting the install type, so a saved rt.xml in the directory is read when
	 * present. A null directory is tolerated here and in loadConfiguration, which then skips
	 * reading the file.
	 */
	public RuntimeConfigurationImpl(IHdpEnvConfiguration envConfiguration, IHdpCommonEngine commonEngine,File runtimeLocationDirectory, boolean bLoadInstalledInfo) throws HdpRuntimeConfigurationException{
		String locationPath = null;
		if(runtimeLocationDirectory != null){
			locationPath = runtimeLocationDirectory.getAbsolutePath();
		}
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "runtimeLocationDir: " + locationPath);
		this.envConfiguration = envConfiguration;
		this.commonEngine = commonEngine;
		this.runtimeLocationDirectory = runtimeLocationDirectory;
		this.load(bLoadInstalledInfo, false);
	}
	
	
	/**
	 * Looks only for rt.xml in the runtime directory, the file saveConfiguration writes, so it
	 * reports a saved configuration rather than checking any remote host.
	 */
	public boolean hasRuntimeDeployed() {
		File dir = getRuntimeLocationDirectory();
		File file = new File(dir,"rt.xml");
		if(file.exists()){
			return true;
		}
		return false;
	}
	
	public boolean isChanged() {
		return changed;
	}

	public String getRuntimeID() {
		return runtimeID;
	}

	public IHdpInstallType getInstallType() {
		return installType;
	}
	
	/**
	 * Returns the field array itself, so writes by callers reach this object.
	 */
	public IHdpInstallType[] getInstallTypes() {
		return installTypes;
	}

	
	/**
	 * A null argument is logged and ignored, and an install type with the same name as the current
	 * one returns without reloading. Otherwise everything is reloaded with the reset flag, which
	 * skips rt.xml and rebuilds working modules from profile defaults. If load throws, the new
	 * install type is already stored but changed is not raised here.
	 */
	public void setInstallType(IHdpInstallType installTypeParam) throws HdpRuntimeConfigurationException {
		if(installTypeParam == null){
			logger.log(HdpLogger.SEVERE, "setInstallType", "installType is null");
			return;
		}
		logger.log(HdpLogger.FINEST, "setInstallType", "set install type: "+installTypeParam.getName());
		if(installType != null){
			if(installType.getName().equals(installTypeParam.getName())){
				return;
			}
		}
		installType = installTypeParam;
		
		load(true, true);
		
		changed = true;
	}
	
	
	
	public String getJDKRequiredVersion() {
		return jdkRequiredVersion;
	}

	
	public File getRuntimeLocationDirectory() {
		return runtimeLocationDirectory;
	}

	public IHdpLicense getLicense() {
		return envConfiguration.getHdpLicense();
	}
	
	public String getInstalledLicenseType(){
		return installedLicenseType;
	}
	
	/**
	 * Delegates to the engine's Windows check; nothing here depends on the runtime directory.
	 */
	public boolean needCygwin() {
		logger.log(HdpLogger.FINEST, "needCygwin", "hdpAdapter.isWindow: " + commonEngine.isWindow());
		return commonEngine.isWindow();
	}
	
	public File getJDKLocalInstalledDir(){
		return jdkLocalInstalledDir;
	}
	
	public File getJDKLocalWorkingDir(){
		return jdkLocalWorkingDir;
	}

	/**
	 * Only the working JDK changes here; the installed JDK follows it when setDeployed runs.
	 */
	public void setJDKLocalWorkingDir(File jdk) {
		jdkLocalWorkingDir = jdk;
		changed = true;
	}
	
	public String getJDKLocalInstalledVersion(){
		return jdkLocalInstalledVersion;
	}
	
	public String getJDKLocalWorkingVersion(){
		return jdkLocalWorkingVersion;
	}
	
	public void setJDKLocalWorkingVersion(String version){
		jdkLocalWorkingVersion = version;
		changed = true;
	}

	public String getDefaultUrlName() {
		return defaultUrlName;
	}

	/**
	 * Names come back in Hashtable order, not in the order they were loaded.
	 */
	public String[] getUrlNames() {
		String[] urls = urlMap.keySet().toArray(new String[urlMap.size()]);
		return urls;
	}


	/**
	 * A null name means the default URL; an unknown name yields null.
	 */
	public String getUrl(String urlName) {
		if(urlName == null){
			urlName = defaultUrlName;
		}
		return urlMap.get(urlName);
	}
	
	/**
	 * Uses the current profile version at call time. It returns null when no profile has that
	 * version, otherwise whatever that profile maps the module name to, which may also be null.
	 */
	public String getModuleDefaultVersion(IHdpRuntimeModule module){
		HdpRuntimeProfile profile = profiles.get(currentProfileVersion);
		if(profile== null){
			logger.log(HdpLogger.FINEST, "getModuleDefaultVersion", "profileVersion: "+currentProfileVersion+" does not exist");
			return null;
		}
		String moduleName = module.getName();
		String defaultVersion = profile.getModuleVersion(module.getName());
		
		logger.log(HdpLogger.FINEST, "getModuleDefaultVersion", "moduleName: "+moduleName+", version: "+defaultVersion);
		return defaultVersion;
	}
	
	/**
	 * Builds one deploy module per working module, so workingModules and installType must already
	 * be set, as loadConfiguration ensures before calling it. A remote node is named after the
	 * runtime directory's last path element and needs a non-null directory. Client-only install
	 * types get the engine's "client" node type, and all others get the engine default. The result
	 * is not added to deployConfigs.
	 */
	public final DeployConfigurationWorkingCopy newDeployConfiguration(boolean isRemote){
		logger.log(HdpLogger.FINEST, "createRuntimeDeployConfigurationWorkingCopy", "start "+isRemote);
    	ArrayList<DeployModuleWorkingCopy> deployModules = new ArrayList<DeployModuleWorkingCopy>();
    	for(RuntimeModuleWorkingCopy deployModule: workingModules){
    		DeployModuleWorkingCopy module = new DeployModuleWorkingCopy(deployModule ,null);
    		deployModules.add(module);
    		logger.log(HdpLogger.FINEST, "createRuntimeDeployConfigurationWorkingCopy", "add deploy module: "+module.getModuleName());
    	}
    	DeployNodeWorkingCopy deployNode =null;
    	if(isRemote){
    		deployNode = new RemoteDeployNodeWorkingCopy(getRuntimeLocationDirectory().getName());
    	}else{
    		deployNode = new DeployNodeWorkingCopy();
    	}
    	logger.log(HdpLogger.FINEST, "createRuntimeDeployConfigurationWorkingCopy", "deploymodules size: "+deployModules.size());
    	IHdpDeployNodeType deployNodeType = null;
    	if(installType.isClientOnly()){
    		deployNodeType = commonEngine.getDeployNodeType("client");
    	}else{
    		deployNodeType = commonEngine.getDefaultDeployNodeType();
    	}
    	DeployConfigurationWorkingCopy deployConf = new DeployConfigurationWorkingCopy(this, deployNode,deployNodeType,
    			deployModules.toArray(new DeployModuleWorkingCopy[deployModules.size()]));
    	logger.log(HdpLogger.FINEST, "createRuntimeDeployConfigurationWorkingCopy", "end");
    	return deployConf;
	}

	/**
	 * Counts configurations rather than inspecting nodes: the default local configuration plus any
	 * one added gives true.
	 */
	public boolean hasRemoteServer() {
		if(deployConfigs.length > 1){
			return true;
		}
		return false;
	}
	
	public IHdpRuntimeDeployConfiguration[] getRuntimeDeployConfigurations() {
		return deployConfigs;
	}
	
	public IHdpRuntimeDeployConfigurationWorkingCopy[] getRuntimeDeployConfigurationsWorkingCopy(){
		return deployConfigs;
	}
	
	/**
	 * The argument must be a DeployConfigurationWorkingCopy, or the cast below throws
	 * ClassCastException; host, remote flag and JDK path are read only for logging. Appending
	 * copies the old entries into an array one longer, so the new entry always ends up last.
	 */
	public void addRuntimeDeployConfigurationWorkingCopy(IHdpRuntimeDeployConfigurationWorkingCopy deployConf) {
		boolean isRemote = false;
		IHdpRuntimeDeployNodeWorkingCopy node = deployConf.getRuntimeDeployNodeWorkingCopy();
		String host = node.getHost();
		isRemote = node.isRemote();
		String jdkHome = node.getJDKWorkingPath();
		logger.log(HdpLogger.FINEST, "addRuntimeDeployConfigurationWorkingCopy", "host: "+host+", isRemote: "
				+isRemote+", jdkHome: "+ jdkHome);

		DeployConfigurationWorkingCopy[] newDeployConfigs =  new DeployConfigurationWorkingCopy[deployConfigs.length + 1];
		for(int i=0;i<deployConfigs.length;i++){
			newDeployConfigs[i] = deployConfigs[i];
		}
		newDeployConfigs[deployConfigs.length] = (DeployConfigurationWorkingCopy) deployConf;
		deployConfigs = newDeployConfigs;
		changed = true;
	}

	/**
	 * An index at or past the end is ignored. Copying into the existing object, rather than
	 * replacing the slot, keeps references held elsewhere pointing at the updated configuration.
	 */
	public void updateRuntimeDeployConfigurationsWorkingCopy(int index, IHdpRuntimeDeployConfigurationWorkingCopy update) {
		if(index >= deployConfigs.length){
			return;
		}
		DeployConfigurationWorkingCopy deployConfig = deployConfigs[index];
		deployConfig.copyFrom(update);
		boolean isRemote = false;
		IHdpRuntimeDeployNodeWorkingCopy node = deployConfig.getRuntimeDeployNodeWorkingCopy();
		String host = node.getHost();
		isRemote = node.isRemote();
		String jdkHome = node.getJDKWorkingPath();
		logger.log(HdpLogger.FINEST, "updateRuntimeDeployConfigurationsWorkingCopy", "host: "+host+", isRemote: "
				+isRemote+", jdkHome: "+ jdkHome);
		changed = true;
	}

	/**
	 * An index at or past the end is ignored. Entries after the removed one shift down one slot:
	 * with three entries and index 1, entry 0 stays at 0, entry 1 is skipped and entry 2 moves to
	 * 1.
	 */
	public void removeRuntimeDeployConfigurationsWorkingCopy(int index) {
		if(index >= deployConfigs.length){
			return;
		}
		logger.log(HdpLogger.FINEST, "removeRuntimeDeployConfigurationsWorkingCopy", "start deployConfigs: "+deployConfigs.length);
		DeployConfigurationWorkingCopy[] newDeployConfigs =  new DeployConfigurationWorkingCopy[deployConfigs.length - 1];
		int j = 0;
		for(int i=0;i<deployConfigs.length;i++){
			if(i == index){
				String host = deployConfigs[i].getNode().getHost();
				logger.log(HdpLogger.FINEST, "removeRuntimeDeployConfigurationsWorkingCopy", "remote index: "+index+", host: "+host);
				continue;
			}
			if(i > index){
				j = i - 1;
			}else{
				j = i;
			}
			newDeployConfigs[j] = deployConfigs[i];
		}
		deployConfigs = newDeployConfigs;
		changed = true;
		logger.log(HdpLogger.FINEST, "removeRuntimeDeployConfigurationsWorkingCopy", "end deployConfigs: "+deployConfigs.length);
	}

	
	public IHdpUser[] getUsers() {
		return users;
	}
	
	public IHdpDatabase[] getDatabases(){
		return databases;
	}
	
	/**
	 * Filters the working modules, not all modules, keeping those with a non-null installed
	 * version; a new array is built on every call.
	 */
	public final RuntimeModuleWorkingCopy[] getInstalledModules() {
			ArrayList<RuntimeModuleWorkingCopy> installedModuleList = new ArrayList<RuntimeModuleWorkingCopy>();
			for(RuntimeModuleWorkingCopy module:workingModules){
					if(module.getInstalledVersion() != null){
						logger.log(HdpLogger.FINEST, "getRuntimeInstalledModules", "add module: "+module.getName());
						installedModuleList.add(module);
					}else{
						logger.log(HdpLogger.FINEST, "getRuntimeInstalledModules", "module: "+module.getName()+" installed version is null");
					}
			}
			return installedModuleList.toArray(new RuntimeModuleWorkingCopy[installedModuleList.size()]);
	}
	
	public String[] getRuntimeUnavailableModuleNames() {
		return unavailableModuleNames;
	}

	public String getCurrentProfileVersion() {
		return currentProfileVersion;
	}
	
	public void setCurrentProfileVersion(String profileVersion){
		currentProfileVersion = profileVersion;
	}
	
	/**
	 * Versions come back in Hashtable order, not sorted.
	 */
	public String[] getProfileVersions() {
		String[] versions = profiles.keySet().toArray(new String[profiles.size()]);
		return versions;
	}

	
	public IHdpRuntimeProfile getRuntimeProfile(String profileVersion) {
		return profiles.get(profileVersion);
	}
	
	
	/**
	 * Only jdk.version goes into the settings map, and only when it is known.
	 */
	public void saveSettings()  throws HdpRuntimeConfigurationException{
		logger.log(HdpLogger.FINEST, "saveSettings", "start");
		Map<String, String> settings = new LinkedHashMap<String, String>();
		
		if(jdkRequiredVersion != null){
			settings.put("jdk.version", jdkRequiredVersion);
		}
		try{
			// Putting the default URL first and then adding the rest keeps the default first,
			// because LinkedHashMap keeps a key's original position on re-insert. For example,
			// entries {b, a} with default a save as a, b, which load relies on by taking the first
			// key as the default.
			LinkedHashMap<String, String> updateMap = new LinkedHashMap <String, String>();
			String defaultUrl = urlMap.get(defaultUrlName);
			updateMap.put(defaultUrlName, defaultUrl);
			updateMap.putAll(urlMap);
			
			RuntimeSettingsXml.save(this, settings,updateMap,  installTypes,
					users, databases, 
					defaultProfileVersion,profiles.values().toArray(new IHdpRuntimeProfile[profiles.size()]),
					workingModules);
		}catch(Exception ex){
			logger.log(HdpLogger.SEVERE, "saveSettings", "Fail to save settings, "+ex.getMessage(), ex);
			throw new HdpRuntimeConfigurationException("Fail to save settings, "+ex.getMessage(), ex);
		}

		logger.log(HdpLogger.FINEST, "saveSettings", "end");
	}
	
	/**
	 * The license file must be non-null because its path is logged before the upload. A failure is
	 * rethrown with only its message; the cause is not attached.
	 */
	public void uploadLicenseFile(File licenseFile) throws HdpRuntimeConfigurationException{
		logger.log(HdpLogger.FINEST, "uploadLicenseFile", "start, "+ licenseFile.getAbsolutePath());
		try{
			envConfiguration.uploadLicenseFile(licenseFile);
		}catch(Exception ex){
			logger.log(HdpLogger.SEVERE, "uploadLicenseFile",
					"Fail to upload license: "+licenseFile.getAbsolutePath()+", "+ex.getMessage());
			throw new HdpRuntimeConfigurationException("Fail to upload license: "
										+licenseFile.getAbsolutePath()+", "+ex.getMessage());
		}
		logger.log(HdpLogger.FINEST, "uploadLicenseFile", "end");
	}
	
	/**
	 * The engine returns a flat map keyed "host:name": runtime_id, jdk_home, jdk_version and one
	 * entry per active module. Hosts whose runtime_id does not match are skipped and keep their
	 * old values. Any failure is wrapped in HdpRuntimeConfigurationException.
	 */
	public void refreshDeployedNodes() throws HdpRuntimeConfigurationException {
		logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "start deployConfigs: "+deployConfigs.length);
		try{
			Map<String, String> deployProperties = commonEngine.getRuntimeDeployProperties(this);
			for(DeployConfigurationWorkingCopy deployConfig: deployConfigs){
				DeployNodeWorkingCopy deployNode = deployConfig.getNode();
				String host = deployConfig.getNode().getHost();
				logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "host: "+host);
				
				String runtimeId = deployProperties.get(host+":runtime_id");
				// A host with no runtime_id property gives null here, which never equals
				// runtimeID, so that host is skipped.
				if(this.runtimeID.equals(runtimeId)){
					logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "same runtime ID, load "+host);
				}else{
					logger.log(HdpLogger.FINEST, "refreshDeployedNodes",
							"different runtime ID, not load "+host+", expected runtimeID: "
							+this.runtimeID+", property runtimeId: "+runtimeId);
					continue;
				}
				
				String jdkHome = deployProperties.get(host+":jdk_home");
				deployNode.setJDKInstalledPath(jdkHome);
				
				String jdkVersion = deployProperties.get(host+":jdk_version");
				deployNode.setJDKInstalledVersion(jdkVersion);
				
				logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "set "+host+" jdk home:"+jdkHome
						+", jdk installed version: "+jdkVersion);
				
				for(DeployModuleWorkingCopy deployModule : deployConfig.getActiveDeployModules()){
					String moduleName = deployModule.getModuleName();
					String value = deployProperties.get(host+":"+moduleName);
					IHdpDeployType deployType = null;
					String version = null;
					// A module value must split on ':' into exactly two parts, deploy type name
					// then version: "server:1.2" gives type "server" and version "1.2". A missing
					// value, "1.2", or a value with extra colons clears both fields to null.
					if(value != null){
						String[] parts = value.split(":");
						if(parts.length == 2){
							deployType = commonEngine.getDeployType(parts[0]);
							version = parts[1];
						}
					}
					deployModule.setInstalledVersion(version);
					deployModule.setInstalledDeployType(deployType);
					
					logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "set "+host+" module="+moduleName
							+", deployType: "+deployType+", installed version="+version);
				}
			}
		}catch(Exception ex){
			logger.log(HdpLogger.SEVERE, "refreshDeployedNodes", "Fail to fresh deployed servers, "+ex.getMessage());
			throw new HdpRuntimeConfigurationException("Fail to fresh deployed servers, "+ex.getMessage(), ex);
		}
		logger.log(HdpLogger.FINEST, "refreshDeployedNodes", "end");
	}
	
	
	/**
	 * Marks the working state as deployed without raising changed. A module's version counts only
	 * when its deploy module has a working deploy type.
	 */
	public void setDeployed(){
		logger.log(HdpLogger.FINEST, "setDeployed", "");
		Map<String, String> moduleMap = new HashMap<String, String>();
		for(DeployConfigurationWorkingCopy deployConf: deployConfigs){
			for(DeployModuleWorkingCopy deployModule: deployConf.getAllDeployModules()){
				String moduleName = deployModule.getModuleName();
				String version = null;
				if(deployModule.getWorkingDeployType() != null){
					version = deployModule.getRuntimeModuleWorkingCopy().getWorkingVersion();
				}
				moduleMap.put(moduleName, version);
			}
		}
		
		// The local JDK becomes the installed JDK exactly as currently edited, including null.
		jdkLocalInstalledDir = jdkLocalWorkingDir;
		jdkLocalInstalledVersion = jdkLocalWorkingVersion;
		// Every module absent from all deploy configurations loses its working version before
		// markDeployed. The loop runs over all modules, not just the working ones.
		for(RuntimeModuleWorkingCopy module:allModules){
			if(!moduleMap.containsKey(module.getName())){
				module.setWorkingVersion(null);
			}
			module.markDeployed();
		}
		// Records the license type in effect at deploy time; saveConfiguration persists it as
		// license_type.
		installedLicenseType = getLicense().getLicenseType();
	}
	
	/**
	 * Writes the keys loadConfiguration reads back (runtime_id, license_type, jdk_local_home,
	 * jdk_local_version, profile_version) plus the install type name. installType must be non-null
	 * here. changed is cleared only after the write succeeds, and any failure, including resolving
	 * the canonical JDK path, is wrapped.
	 */
	public void saveConfiguration() throws HdpRuntimeConfigurationException{
		try{
			logger.log(HdpLogger.FINEST, "saveConfiguration", "save configuration, runtimeID: "
					+this.runtimeID+", licenseType:"+installedLicenseType);
			Map<String, String> settings =  new HashMap<String, String>();
			settings.put("license_type", installedLicenseType);
			settings.put("runtime_id", runtimeID);
			settings.put("runtime_installType", installType.getName());
			if(jdkLocalInstalledDir != null){
				settings.put("jdk_local_home", jdkLocalInstalledDir.getCanonicalPath());
				settings.put("jdk_local_version", jdkLocalInstalledVersion);
			}
			
			settings.put("profile_version", currentProfileVersion);
			File dir = getRuntimeLocationDirectory();
			File file = new File(dir,"rt.xml");
			RuntimeConfigIo.saveConfiguration(settings, workingModules, getRuntimeDeployConfigurationsWorkingCopy(),file);
			changed = false;
		}catch(Exception ex){
			logger.log(HdpLogger.SEVERE, "saveSettings", "Fail to save settings, "+ex.getMessage(), ex);
			throw new HdpRuntimeConfigurationException("Fail to save settings, "+ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * A version spec is requested only for visible modules that have a URL path and declared
	 * versions, and whose max version differs from the last declared one. The file is then
	 * reloaded and merged into every module, and changed is raised if any merge reports a change.
	 * The returned array is what VersionFiles.addVersions gives back.
	 */
	public String[] addLatestVersions() throws HdpRuntimeConfigurationException {
		ArrayList<VersionFiles.ModuleSpec> moduleSpecs = new ArrayList<VersionFiles.ModuleSpec>();
		for(RuntimeModuleWorkingCopy module:allModules){
			if(!module.isVisible()) continue;
			String uri = module.getUrlPath();
			if(uri == null){
				logger.log(HdpLogger.FINEST, "addLatestVersions",
						"module: "+module.getName()+" urlPath == null");
				continue;
			}
			String[] defaultVersions = module.getDeclaredVersions();
			if(defaultVersions == null || defaultVersions.length == 0){
				logger.log(HdpLogger.FINEST, "addLatestVersions",
						"module: "+module.getName()+" defaultVersions == null || defaultVersions.length == 0");
				continue;
			}
			// The last declared entry is taken as the declared maximum and the first as the
			// minimum sent in the spec.
			String defaultMaxVersion = defaultVersions[defaultVersions.length-1];
			
			String maxVersion = module.getMaxVersion();
			if(maxVersion != null && maxVersion.equals(defaultMaxVersion)){
				logger.log(HdpLogger.FINEST, "addLatestVersions",
						"module: "+module.getName()+" maxVersion is same as defaultMaxVersion");
				continue;
			}
			
			VersionFiles.ModuleSpec moduleSpec = new VersionFiles.ModuleSpec();
			String url = getUrl(module.getUrlName());
			moduleSpec.name = module.getName();
			moduleSpec.prefix = module.getVersionPrefix();
			moduleSpec.suffix = module.getVersionSuffix();
			// The module's URL name is resolved through getUrl, so a null name uses the default
			// URL.
			moduleSpec.url = url +"/"+uri;
			moduleSpec.minVersion = defaultVersions[0];
			moduleSpec.maxVersion = module.getMaxVersion();
			moduleSpecs.add(moduleSpec);
		}
		try {
			File dir = getRuntimeLocationDirectory();
			String[] versions = VersionFiles.addVersions(dir, 
					moduleSpecs.toArray(new VersionFiles.ModuleSpec[moduleSpecs.size()]));
			
			Map<String, String[]> allversions = VersionFiles.loadVersions(runtimeLocationDirectory);
			
			boolean bChange = false;
			for(RuntimeModuleWorkingCopy module:allModules){
				if(module.mergeVersions(allversions.get(module.getName()))){
					bChange = true;
				}
			}
			if(bChange){
				logger.log(HdpLogger.FINEST, "addLatestVersions", "set bChange = true");
				changed = true;
			}
			return versions;
		} catch (Exception ex) {
			logger.log(HdpLogger.SEVERE, "addLatestVersions", "Fail to latest versions, "+ex.getMessage(), ex);
			throw new HdpRuntimeConfigurationException("Fail to latest versions, "+ex.getMessage());
		}
	}
	
	/**
	 * With no version file nothing changes and true is returned. Otherwise the file is deleted
	 * and, only on success, every module's mergeVersions is called with null, raising changed if
	 * any reports a change.
	 */
	public boolean removeLatestVersions() {
		File dir = getRuntimeLocationDirectory();
		
		if(!VersionFiles.hasVersionFile(dir)){
			return true;
		}

		boolean bRet = VersionFiles.deleteVersionFile(getRuntimeLocationDirectory());
		if(bRet){
			boolean bChange = false;
			for(RuntimeModuleWorkingCopy module:allModules){
				if(module.mergeVersions(null)){
					bChange = true;
				}
			}
			if(bChange){
				logger.log(HdpLogger.FINEST, "addLatestVersions", "set bChange = true");
				changed = true;
			}
		}
		
		return bRet;
	}

	public boolean hasLatestVersions() {
		File rtLoc = getRuntimeLocationDirectory();
		return VersionFiles.hasVersionFile(rtLoc);
	}

	final IHdpCommonEngine getCommonEngine() {
		return commonEngine;
	}
	
	public IHdpRuntimeModule[] getRuntimeInstalledModules() {
		return getInstalledModules();
	}
	
	public IHdpRuntimeModule[] getRuntimeAllModules() {
		return allModules;
	}
	
	public IHdpRuntimeModuleWorkingCopy[] getRuntimeModulesWorkingCopy(){
		return workingModules;
	}
	
	/**
	 * Same as newDeployConfiguration; the caller must pass the result to
	 * addRuntimeDeployConfigurationWorkingCopy for it to be kept.
	 */
	public IHdpRuntimeDeployConfigurationWorkingCopy createRuntimeDeployConfigurationWorkingCopy(boolean isRemote){
		return newDeployConfiguration(isRemote);
	}
	
	final void markChanged() {
		changed = true;
	}
	
	/**
	 * installTypes must already be loaded; an empty list gives null.
	 */
	final IHdpInstallType getDefaultInstallType() {
		if (installTypes.length > 0){
			return installTypes[0];
		}
		return null;
	}
	
	/**
	 * Replaces the current install type with the argument, then splits all modules into available
	 * and unavailable and sets their working and installed versions.
	 */
	final void loadModulesByInstallType(IHdpInstallType installType, ArrayList<RuntimeModuleWorkingCopy> loadedModules) {
		this.installType = installType;
		if(installTypes == null) {
			workingModules = new RuntimeModuleWorkingCopy[0];
			unavailableModuleNames = loadedModules.toArray(new String[loadedModules.size()]);
			return;
		}
		
		// A null module-name list from the install type means no restriction by name.
		HashSet<String> installTypeModuleNames = null;
		String[] installTypeModuleNameArray = installType.getModuleNames();
		logger.log(HdpLogger.FINEST, "setConfigureInstallType", "load modules by installType: "+installType.getName());
		if(installTypeModuleNameArray != null){
			installTypeModuleNames = new HashSet<String>();
			for(String name:installTypeModuleNameArray){
				installTypeModuleNames.add(name);
			}
		}
		HashMap<String, RuntimeModuleWorkingCopy> loadModuleMap = null;
		if(loadedModules != null){
			loadModuleMap = new HashMap<String, RuntimeModuleWorkingCopy>();
			for(RuntimeModuleWorkingCopy loadedModule:loadedModules){
				loadModuleMap.put(loadedModule.getName(), loadedModule);
			}
		}
		
		boolean isClientOnly = installType.isClientOnly();
		
		ArrayList<String> unavailableModuleList = new ArrayList<String>();
		ArrayList<RuntimeModuleWorkingCopy> availableModuleList = new ArrayList<RuntimeModuleWorkingCopy>();
		
		for(RuntimeModuleWorkingCopy module : allModules){
			String moduleName = module.getName();
			logger.log(HdpLogger.FINEST, "setConfigureInstallType", "module: "+moduleName);
			// Modules outside the install type's list are recorded as unavailable and lose both
			// versions.
			if(installTypeModuleNames != null && !installTypeModuleNames.contains(moduleName)){
				logger.log(HdpLogger.FINEST, "setConfigureInstallType", "unavailableModuleList add: "+moduleName);
				unavailableModuleList.add(moduleName);
				module.setWorkingVersion(null);
				module.setInstalledVersion(null);
				continue;
			}
			// For client-only installs, a module needs at least one client deploy type; one
			// without is dropped from the working set but not listed as unavailable. A module
			// whose deploy type array is null is kept.
			if(isClientOnly){
				IHdpDeployType[] allDeployTypes = module.getAvailableDeployTypes();
				if(allDeployTypes != null){
					boolean hasClientType = false;
					for(IHdpDeployType type : allDeployTypes){
						if(type.isClient()){
							hasClientType = true;
						}
					}
					if(hasClientType == false){
						module.setWorkingVersion(null);
						module.setInstalledVersion(null);
						continue;
					}
				}
			}
			
			
			// With no loaded modules, visible modules get the profile default only when enabled
			// for the default server, hidden modules always get it, and installed versions are
			// cleared. Defaults use currentProfileVersion, which load has just set to
			// defaultProfileVersion; a profile_version from rt.xml is applied only after
			// loadConfiguration calls this.
			if(loadModuleMap == null){
				if(module.isVisible()){
					if(module.isDefaultServerEnable()){
						module.setWorkingVersion(getModuleDefaultVersion(module));
					}
				}else{
					module.setWorkingVersion(getModuleDefaultVersion(module));
				}
				module.setInstalledVersion(null);
			}else{
				// With loaded modules, versions are copied by name from the loaded copy, and a
				// module missing from that list has both versions cleared.
				RuntimeModuleWorkingCopy loadedModule = loadModuleMap.get(moduleName);
				if(loadedModule == null){
					logger.log(HdpLogger.FINEST, "setConfigureInstallType", "loadedModule is null, module: "+moduleName);
					module.setWorkingVersion(null);
					module.setInstalledVersion(null);
				}else{
				module.setInstalledVersion(loadedModule.getInstalledVersion());
				module.setWorkingVersion(loadedModule.getWorkingVersion());
			}
			}
			logger.log(HdpLogger.FINEST, "setConfigureInstallType", "add module: "+moduleName
					+", working version: "+module.getWorkingVersion());

			availableModuleList.add(module);
		}
		
		workingModules = availableModuleList.toArray(new RuntimeModuleWorkingCopy[availableModuleList.size()]);
		unavailableModuleNames = unavailableModuleList.toArray(new String[unavailableModuleList.size()]);
		logger.log(HdpLogger.FINEST, "setConfigureInstallType", 
				"load modules: "+workingModules.length+", unavailableModuleNames: "+unavailableModuleNames.length);
	}

	/**
	 * Everything is read into local collections first, so a failed settings read throws before any
	 * field is replaced.
	 */
	private void load(boolean bLoadInstalledInfo, boolean bResetInstallType) throws HdpRuntimeConfigurationException{
		logger.log(HdpLogger.FINEST, "load", "start");
		Map<String, String> setttings = new HashMap<String, String>();
		LinkedHashMap<String, String> urlMap = new LinkedHashMap<String, String>();
		ArrayList<InstallType> installTypeList = new ArrayList<InstallType>();
		ArrayList<IHdpUser> userList = new ArrayList<IHdpUser>();
		ArrayList<IHdpDatabase> databaseList = new ArrayList<IHdpDatabase>();
		ArrayList<HdpRuntimeProfile> profileList = new ArrayList<HdpRuntimeProfile>();
		ArrayList<RuntimeModuleWorkingCopy> moduleList = new ArrayList<RuntimeModuleWorkingCopy>();
		try{
			RuntimeSettingsXml.load(commonEngine, envConfiguration, this, bLoadInstalledInfo,
					setttings, urlMap, installTypeList, userList, databaseList,
					profileList, moduleList);
		}catch(Exception ex){
			logger.log(HdpLogger.SEVERE,"load", "Fail to load configuration, "+ex.getMessage(), ex);
			throw new HdpRuntimeConfigurationException("Fail to load configuration, "+ex.getMessage(), ex);
		}
		
		this.urlMap = new Hashtable<String, String>();
		// The default URL name is the first key in loaded order. An empty URL list makes next()
		// throw NoSuchElementException, which escapes outside the try and is not wrapped.
		defaultUrlName = urlMap.keySet().iterator().next();
		this.urlMap.putAll(urlMap);
		logger.log(HdpLogger.FINEST, "load", "urlMap: "+this.urlMap.size()
				+", defaultUrlName: "+defaultUrlName);
		
		installTypes = installTypeList.toArray(new InstallType[installTypeList.size()]);
		allModules = moduleList.toArray(new RuntimeModuleWorkingCopy[moduleList.size()]);
		
		jdkRequiredVersion = setttings.get("jdk.version");
		
		defaultProfileVersion = setttings.get("defaultProfileVersion");
		// Every load, including the one triggered by setInstallType, resets the current profile to
		// the default before rt.xml can override it.
		currentProfileVersion = defaultProfileVersion;
		
		profiles.clear();
		for(HdpRuntimeProfile profile: profileList){
			profiles.put(profile.getVersion(), profile);
		}
		
		logger.log(HdpLogger.FINEST, "load", "all modules: "+moduleList.size());
		for(int i=0;i<moduleList.size();i++){
			RuntimeModuleWorkingCopy module = moduleList.get(i);
			String moduleName = module.getName();
			logger.log(HdpLogger.FINEST, "load", "all module: "+moduleName);
		}
		
		users = userList.toArray(new IHdpUser[userList.size()]);
		databases = databaseList.toArray(new IHdpDatabase[databaseList.size()]);
		
		// Existing configurations have their nodes reset, but loadConfiguration normally replaces
		// the whole array afterwards; on first construction the array is empty.
		for(DeployConfigurationWorkingCopy deployConf:deployConfigs){
			deployConf.resetNode();
		}
		
		logger.log(HdpLogger.FINEST, "load", "moduleList: "+moduleList.size());
		loadConfiguration(moduleList, bLoadInstalledInfo,
				bResetInstallType);
		logger.log(HdpLogger.FINEST, "load", "end");
	}
	
	// Failures are logged and not rethrown; the configuration keeps the values read so far.
	private void loadConfiguration(ArrayList<RuntimeModuleWorkingCopy> loadedModules,  boolean bLoadInstalledInfo,
			boolean resetInstallType) throws HdpRuntimeConfigurationException {
			// property stays empty when rt.xml is not read, so the lookups below fall back: a new
			// timestamp runtime ID, and a null installed license and installed JDK.
			Map<String, String> property = new HashMap<String, String>();
			ArrayList<DeployConfigurationWorkingCopy> deployConfList = new ArrayList<DeployConfigurationWorkingCopy>();
			FileInputStream is = null;
			try{
				changed = true;
				File dir = getRuntimeLocationDirectory();
				String locationPath = null;
				if(dir != null){
					locationPath = dir.getAbsolutePath();
				}
				logger.log(HdpLogger.INFO, "loadConfiguration",
						"load bNew: "+resetInstallType+", locationPath:"+locationPath);

				// With resetInstallType set, rt.xml is not read at all. A changed install type therefore
				// rebuilds the modules from defaults instead of from the saved state.
				if(!resetInstallType && dir != null){
					File file = new File(dir,"rt.xml");
					if(file.exists()){
						is = new FileInputStream(file);
						property = RuntimeConfigIo.loadConfiguration(is, this, loadedModules, deployConfList);
						if(!bLoadInstalledInfo){
							logger.log(HdpLogger.FINEST, "loadConfiguration", "bChanged = false");
							changed = false;
						}
					}else{
						logger.log(HdpLogger.INFO, "loadConfiguration", "load file does not exist:"+file.getAbsolutePath());
					}
				}
				// A type chosen through setInstallType is kept; only a first load with no type
				// falls back to the first install type.
				if(installType == null){
					installType = getDefaultInstallType();
				}
				// The working set is built here on the first load, or on every reset of the
				// install type.
				if(workingModules == null || resetInstallType){
					loadModulesByInstallType(installType, null);
				}
				
				// On a reset reload rt.xml is skipped, so this assigns a new timestamp ID and
				// previously deployed hosts no longer match in refreshDeployedNodes.
				this.runtimeID = property.get("runtime_id");
				if(this.runtimeID == null){
					this.runtimeID = Long.toString(System.currentTimeMillis());
				}
				this.installedLicenseType = property.get("license_type");
				//jdklocal
				String jdkLocalStr = property.get("jdk_local_home");
				if(jdkLocalStr != null){
					jdkLocalInstalledDir = new File(jdkLocalStr);
				}else{
					jdkLocalInstalledDir = null;
				}
				jdkLocalInstalledVersion = property.get("jdk_local_version");
				// The working JDK is seeded from the installed one only when unset, so a user's
				// choice survives reloads.
				if(jdkLocalWorkingDir == null){
					jdkLocalWorkingDir = jdkLocalInstalledDir;
					jdkLocalWorkingVersion = jdkLocalInstalledVersion;
				}
				String profileVersion = property.get("profile_version");
				if(profileVersion != null){
					currentProfileVersion = profileVersion;
				}
				
				logger.log(HdpLogger.FINEST, "loadConfiguration", "deployConfs: "+deployConfList.size());
				// Guarantees one local deploy configuration unless the install type is an external
				// cluster, which may legitimately have none.
				if(deployConfList.size() == 0 && !installType.isExternalCluster()){
					deployConfList.add(newDeployConfiguration(false));
				}
				
				deployConfigs = deployConfList.toArray(new DeployConfigurationWorkingCopy[deployConfList.size()]);
			}catch(Throwable ex){
				String message = ex.getMessage();
				if(message == null){
					message = ex.getClass().getName();
				}
				logger.log(HdpLogger.SEVERE,"load", "Fail to load configuration, "+message, ex);
				if(installType == null){
					installType = getDefaultInstallType();
				}
				if(workingModules == null){
					workingModules = new RuntimeModuleWorkingCopy[0];
				}
			}finally{
				// Closes the rt.xml stream quietly on every path, whether the read succeeded or
				// not.
				try{
					if(is != null){
						is.close();
					}
				}catch(Exception ex){
				}
			}
	}
	

	
}
