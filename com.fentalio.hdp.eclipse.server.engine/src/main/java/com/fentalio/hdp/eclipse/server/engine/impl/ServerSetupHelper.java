/*
 * Provides the engine's helpers for querying, deploying, configuring and shell-testing an HDP
 * server, mostly by passing configuration data to IHdpAdapter.API and turning its answers into
 * common objects through IHdpCommon.API. Node state is read from per-node services.inf and
 * setup.inf files; a remote node's file is first copied over SSH into a local directory and then
 * parsed into a map keyed by host. External-cluster setup copies and runs setup.sh on the cluster
 * host and then recomputes the init script, which later shell-test property files depend on.
 * saveServerConfiguration ties the shell parts together: it probes each node for testable
 * commands, writes shdp property files locally and to remote nodes, and can unpack a samples
 * project. The logger is the only shared state, so calls are independent apart from the files they
 * leave on disk.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitorItem;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;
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
import com.fentalio.hdp.eclipse.server.common.IHdpServerSetting;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
import com.fentalio.hdp.eclipse.server.engine.impl.server.HdpServerSetupFactory;
import com.fentalio.hdp.eclipse.server.engine.impl.server.launch.HdpServerLaunchFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;
import com.fentalio.hdp.eclipse.server.engine.internal.Messages;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Helper methods for server management, deployment and shell test configuration.
 */
class ServerSetupHelper {
	/**
	 * Static so that static and instance helpers log through one logger; each call tags its
	 * message with the calling method's name.
	 */
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(ServerSetupHelper.class);
	
	//==========================
	//Start: Management methods
	//==========================
	
	public static IHdpServerLaunch createServerLaunch() {
		// Pure delegation to the launch factory; no state of this class is involved.
		return HdpServerLaunchFactory.createHdpServerLaunch();
	}

	/**
	 * Launch a shell command prompt: 
	 * on Windows a cygwin command prompt, otherwise an xterm command prompt.
	 */
	public static void launchShellCommandPrompt(IHdpServerConfiguration config, String title) throws Exception {
		logger.log(HdpLogger.FINEST, "launchShellCommandPrompt", "");
		String launcher = null;
		String scriptName = null;
		List<String> args = new ArrayList<String>();
		// On Windows the script runs through cmd.exe /c start "<title>", so it opens in a new
		// console window named after title; the added quotes keep a title that contains spaces as
		// one argument.
		if(IHdpEngine.API.isWindow()) {
			launcher = "cmd.exe";
			args.add("/c");
			args.add("start");
			args.add("\""+title+"\"");
			scriptName = "cygwin.cmd";
		}
		else {
			// Elsewhere launcher stays null and args stays empty, so only the script path is
			// handed to CommandRunner.
			scriptName ="xterm.sh";
		}
		
		// The script path is <runtime location>/bin/<scriptName>, for example
		// /opt/hdp/bin/xterm.sh. getCanonicalPath can throw an IOException, which leaves this
		// method before anything runs.
		String homeDir = config.getRuntimeConfiguration().getRuntimeLocationDirectory().getCanonicalPath();
		String script = homeDir + File.separator + "bin" +File.separator+ scriptName;
		try {
			CommandRunner runner = new CommandRunner(null, null, launcher, args.toArray(new String[args.size()]), script, null);
			runner.execute();
		}
		catch (Exception e) {
			// The failure is logged and then rethrown unchanged, so the caller still sees the
			// original exception.
			logger.log(HdpLogger.SEVERE, "launchShellCommandPrompt", "Fail to execute Shell", e);
			throw e;
		}
	}
	
	
	/**
	 * Builds a ServerServiceBehaviour that is tied to the given service info and owning behaviour
	 * and starts in initialState.
	 */
	public static IHdpServerServiceBehaviour createServiceBehaviour(IHdpServerServiceInfo serviceInfo, IHdpServerBehaviour behaviour, 
			IHdpServerServiceBehaviour.Status initialState) {
		return new ServerServiceBehaviour(serviceInfo, behaviour, initialState);
	}
	
	/**
	 * Returns a status map with keys host:service:module and one host:hoststatus per node that
	 * gets read, parsed from each node's services.inf. A remote node's file is cached under
	 * <localServerDir>/remote/<host>/, and the local node reads <localServerDir>/var/services.inf
	 * under the key "localhost". The preset localhost:hadoop:name_node=stopped entry stays unless
	 * a parsed file replaces it. A failed SSH open propagates, while copy and parse errors are
	 * only logged, so the map returns what was gathered.
	 */
	public final Map<String, IHdpServerServiceBehaviour.Status> getServerServiceBehaviourProperties(IHdpServerConfiguration serverConfig, boolean restart) throws Exception {
		logger.log(HdpLogger.FINEST, "getServerServiceBehaviourProperties", "start");
		Map<String, IHdpServerServiceBehaviour.Status> map = new HashMap<String, IHdpServerServiceBehaviour.Status>();
		
		//Add default status
		map.put("localhost:hadoop:name_node", IHdpServerServiceBehaviour.Status.stopped);
		
		// One writer receives both the output and the error stream of every SSH session in the
		// loop.
		StringWriter w  = new StringWriter();
		File localServerDir = serverConfig.getLocalServerDirectory();
		// remote/ holds one subdirectory per remote host and serves as a cache of copied
		// services.inf files that is reused on restart.
		File remoteDir = new File(localServerDir, "remote");
		if (!remoteDir.exists()) {
			remoteDir.mkdirs();
		}
		for (IHdpRuntimeDeployConfiguration deployConfig : serverConfig.getRuntimeConfiguration().getRuntimeDeployConfigurations()) {
			IHdpRuntimeDeployNode node = deployConfig.getRuntimeDeployNode();
			String nodeHost = node.getHost();
			
			if (node.isRemote()) {
				File subDir = new File(remoteDir, nodeHost);
				
				File serviceFile = new File(subDir, "services.inf");
				// With restart false the file is always fetched again. With restart true it is
				// fetched only when no cached copy exists: for example, if
				// remote/node1/services.inf is already present, it is parsed without opening any
				// SSH connection.
				if (!restart || !serviceFile.exists()) {
					IHdpRuntimeDeployRemoteNode rNode = (IHdpRuntimeDeployRemoteNode)node;
					ISshShell shell = IHdpEngine.API.createSshShell(rNode.getHost(), rNode.getRemotePort(), 
							rNode.getRemoteUser(), rNode.getRemoteProfileScript(), w, w);
					shell.open();
					try {
						String deployPath = serverConfig.getRemoteServerDeployPath(rNode);
						String remoteFile = deployPath + "/var/services.inf";
						
						// The copy can finish without producing the file, so its existence is
						// checked afterwards; when it is still missing, no hoststatus entry is
						// added for that host.
						shell.copyFileFromRemote(remoteFile, subDir);
						if (serviceFile.exists()) {
							readServiceProperties(serviceFile, map, nodeHost);
						}
						else {
							logger.log(HdpLogger.INFO, "getServerServiceBehaviourProperties", 
									"remote file does not exist: "+deployPath);
						}
					}
					catch(Exception e) {
						logger.log(HdpLogger.SEVERE, "getServerServiceBehaviourProperties", 
								"Fail to read service properties from  "+nodeHost+", "+e.getMessage(), e);
					}
					// Runs after both success and a caught exception; a failed open never reaches
					// here because open is outside the try.
					shell.close();
				}
				else {
					readServiceProperties(serviceFile, map, nodeHost);
				}
			}
			else {
				// The local node is always keyed as "localhost", whatever host name the node
				// reports.
				File serviceFile = new File(localServerDir, "var/services.inf");
				readServiceProperties(serviceFile, map, "localhost");
			}
		}
		logger.log(HdpLogger.FINEST, "getServerServiceBehaviourProperties", "end with"
				+": "+map.size());
		return map;
	}
	
	//==========================
	//End: Management methods
	//==========================
	//==========================
	//Start: Deploy methods
	//==========================
	
	public final HdpStatus setupExternalCluster(IHdpServerConfigurationWorkingCopy config, String configDir) {
		// Returns null on success and an HdpStatus on each failure. Exceptions from the steps
		// below are caught by the outer catch and turned into an ERROR status instead of being
		// thrown.
		String host = config.getExternalClusterHost();
		int port = config.getExternalClusterPort();
		String user = config.getExternalClusterUser();
		String profileScripts = config.getExternalClusterProfileScripts();
		String dir = config.getExternalClusterWorkingDir();
		
		// Checked before any SSH work, so a missing host fails at once without a connection
		// attempt.
		if (host == null) {
			logger.log(HdpLogger.WARNING, "setupExternalCluster", "host is null");
			return new HdpStatus(HdpStatus.ERROR, 0, Messages.HdpExternalCluster_sshConnectionFail, null);
		}
		
		ISshShell shell = null;
		try {
			// w collects standard output and e collects errors; both persist across steps, so each
			// logged message also contains the text of the earlier steps.
			StringWriter w = new StringWriter();
			StringWriter e = new StringWriter();
			File setupF = null;
			String remoteRoot = null;
			
			logger.log(HdpLogger.FINEST, "setupExternalCluster", "SSH connection: host="+host+
					", port="+port+", user="+user+", scripts="+profileScripts+", workingDir="+dir);
			
			// No profile script is passed here; the scripts run as a separate command below, so a
			// script failure gets its own message rather than a connection error.
			shell = IHdpEngine.API.createSshShell(host, port, user, null, w, e);
			try {
				shell.open();
				logger.log(HdpLogger.FINEST, "setupExternalCluster",
						"SSH open connection: "+w.toString());
			}
			catch(Throwable ex) {
				// Clearing shell keeps the finally block from closing a connection that never
				// opened.
				shell = null;
				logger.log(HdpLogger.WARNING, "setupExternalCluster",
						"SSH connection fail message: "+e.toString());
				logger.log(HdpLogger.WARNING, "setupExternalCluster",
						"SSH connection fail: "+ex.getMessage(), ex);
				return new HdpStatus(HdpStatus.ERROR, 0,
						NLS.bind(Messages.HdpExternalCluster_sshConnectionFail, ex.getMessage()), ex);
			}
			try {
				if (profileScripts != null) {
					// The scripts run as a command in the open session, and their output is added
					// to w.
					shell.command(w, profileScripts);
					logger.log(HdpLogger.FINEST, "setupExternalCluster",
							"SSH run profile sript message: "+w.toString());
				}
			}
			catch(Throwable ex) {
				logger.log(HdpLogger.WARNING, "setupExternalCluster",
						"SSH fail to execute profile Script: "+e.toString());
				logger.log(HdpLogger.WARNING, "setupExternalCluster",
						"SSH fail to execute profile Script: "+ex.getMessage(), ex);
				return new HdpStatus(HdpStatus.ERROR, 0,
						NLS.bind(Messages.HdpExternalCluster_sshScriptFail, profileScripts, 
								ex.getMessage()), ex);
			}
		
		
			// The working directory, search directory and license checks run only after the
			// connection and profile scripts succeed, so an unreachable host is reported before
			// missing settings.
			if (dir == null) {
				logger.log(HdpLogger.WARNING, "setupExternalCluster", "SSH working directory is null");
				return new HdpStatus(HdpStatus.ERROR, 0, 
						Messages.HdpExternalCluster_sshWorkingDirNotSet, null);
			}
			if (configDir == null) {
				logger.log(HdpLogger.WARNING, "setupExternalCluster", "SSH search directory is null");
				return new HdpStatus(HdpStatus.ERROR, 0, 
						Messages.HdpExternalCluster_sshSearchDirNotSet, null);
			}
			if (!IHdpEngine.API.isPermitted("externalClusterServer")) {
				logger.log(HdpLogger.WARNING, "setupExternalCluster", "Demo, Trial or Test license does not support External Cluster Server");
				return new HdpStatus(4, 0, 
						Messages.HdpExternalCluster_LicenseNotSupportExternalCluster, null);
			}
			
			// setup.sh is fetched into <local directory>/tmp, which is created on demand.
			File localDir = new File(config.getLocalDirectory(), "tmp");
			if (!localDir.exists()) {
				localDir.mkdirs();
			}
			setupF = new File(localDir, "setup.sh");
			
			IHdpAdapter.API.retrieveExternalClusterSetupFile(setupF);
			// Remote layout is <workingDir>/Servers/<serverName>; for example dir=/home/user/hdp
			// and server s1 give /home/user/hdp/Servers/s1. resetExternalClusterInitScript builds
			// the same path.
			remoteRoot = dir +"/Servers/"+ config.getServerName();
			// mkdir -p creates missing parents and succeeds when the directory already exists, so
			// running setup again does not fail at this step.
			shell.execute(new String[] {"mkdir", "-p", remoteRoot}, null, null);
			shell.copyFileToRemote(setupF, remoteRoot);
			
			String[] fileNames = IHdpAdapter.API.getExternalClusterCommandFileNames();
			// Arguments are "bash setup.sh <configDir> <remoteRoot>/bin" followed by each command
			// file name. Example: two names make an array of length 6.
			String[] files = new String[fileNames.length+4];
			files[0] = "bash";
			files[1] = remoteRoot + "/setup.sh";
			files[2] = configDir;
			files[3] = remoteRoot + "/bin";
			for(int i=0; i<fileNames.length; i++) {
				files[i+4] = fileNames[i];
			}
			// Runs the assembled command remotely; an exception here reaches the outer catch and
			// becomes an ERROR status.
			shell.execute(files, null, null);
			// Recomputes the init script from the current info items now that the remote bin
			// directory is populated.
			resetExternalClusterInitScript(config);
			
			logger.log(HdpLogger.FINEST, "setupExternalCluster", "end");
			// null is the success result that callers test for.
			return null;
		}
		catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "setupExternalCluster", "Fail setup: "+e.getMessage(), e);
			return new HdpStatus(HdpStatus.ERROR, 0, e.getMessage(), e);
		}
		finally {
			// Errors while closing are ignored, so they never replace the status already returned.
			try {
				if (shell != null) {
					shell.close();
				}
			}
			catch(Exception e) {
				//Ignore
			}
		}
	}
	
	/**
	 * Converts the config's info items to adapter items and asks the adapter whether they describe
	 * a valid external cluster. If they do, the init script becomes a source command, for example
	 * ". /home/user/hdp/Servers/s1/bin/init.sh" for working dir /home/user/hdp and server s1. If
	 * they do not, the init script is set to null, which drops it from later profile scripts.
	 */
	public static void resetExternalClusterInitScript(IHdpServerConfigurationWorkingCopy config) {
		IHdpServerInfoItem[] infoItems = config.getServerInfoItems();
		IHdpAdapterServerInfoItem[] adapterItems = new IHdpAdapterServerInfoItem[infoItems.length];
		
		int i=0;
		for(IHdpServerInfoItem item: infoItems) {
			adapterItems[i++] = new AdapterServerInfoItem(
					item.getItemName(), item.getServiceName(), item.getItemValue());
		}
		
		if (IHdpAdapter.API.isExternalClusterValidSetup(adapterItems)) {
			logger.log(HdpLogger.FINEST, "resetExternalClusterInitScript", 
					"valid cluster setting, setup init script");
			String dir = config.getExternalClusterWorkingDir();
			String remoteRoot = dir +"/Servers/"+ config.getServerName();
			config.setExternalClusterInitScript(". "+remoteRoot+"/bin/init.sh");
		}
		else {
			logger.log(HdpLogger.FINEST, "resetExternalClusterInitScript", 
					"Not valid cluster setting, remove init script");
			config.setExternalClusterInitScript(null);
		}
	}
		
	/**
	 * Passes the adapter's list of external cluster config file names through unchanged.
	 */
	public static String[] getExternalClusterConfigFileNames() {
		return IHdpAdapter.API.getExternalClusterConfigFileNames();
	}
		
	/**
	 * Parses one given config file into server info items, with the parser working in <local
	 * directory>/tmp. descMap maps each runtime item name to its module description and item
	 * description; when two modules share an item name, the module visited later overwrites the
	 * earlier entry.
	 */
	public final IHdpServerInfoItem[] loadExternalClusterConfigFile(IHdpServerConfigurationWorkingCopy config, String file) {
		//Create info item
		HashMap<String, String[]> descMap = new HashMap<String, String[]>();
		for(IHdpRuntimeModule module: config.getRuntimeConfiguration().getRuntimeAllModules()) {
			String desc = module.getDescription();
			for (IHdpRuntimeInfoItem item : module.getModuleSetting().getRuntimeInfoItems()) {
				String key = item.getItemName();
				String val = item.getItemDescription();
				descMap.put(key, new String[] {desc, val});
			}
		}
		
		File localRoot = config.getLocalDirectory();
		File localDir = new File(localRoot, "tmp");
		if (!localDir.exists()) {
			localDir.mkdirs();
		}
		AdapterConfigParser finder = new AdapterConfigParser(localDir);
		return loadExternalClusterConfigFileInternal(config, file, finder, descMap);
	}
	
	/**
	 * Copies each edge-server config file from the external cluster host into <local
	 * directory>/tmp, parses every copy present, and merges the items by name, with earlier files
	 * taking priority. Failures are logged and never thrown, so the result holds whatever was
	 * merged before the failure, possibly nothing.
	 */
	public final IHdpServerInfoItem[] loadExternalClusterSetting(IHdpServerConfigurationWorkingCopy config) {
		logger.log(HdpLogger.FINEST, "loadExternalClusterSetting", "start");
		//Copy current selected cluster
		String host = config.getExternalClusterHost();
		int port = config.getExternalClusterPort();
		String user = config.getExternalClusterUser();
		String profileScripts = config.getExternalClusterProfileScripts();
		
		//config file is saved in LocalDir/tmp
		File localRoot = config.getLocalDirectory();
		File localDir = new File(localRoot, "tmp");
		if (!localDir.exists()) {
			localDir.mkdirs();
		}
		
		//Create info item
		HashMap<String, String[]> descMap = new HashMap<String, String[]>();
		for(IHdpRuntimeModule module: config.getRuntimeConfiguration().getRuntimeAllModules()) {
			String desc = module.getDescription();
			for (IHdpRuntimeInfoItem item : module.getModuleSetting().getRuntimeInfoItems()) {
				String key = item.getItemName();
				String val = item.getItemDescription();
				descMap.put(key, new String[] {desc, val});
			}
		}
		
		//Loop edge server config file names
		String[] edgeFiles = IHdpAdapter.API.getExternalClusterEdgeServerConfigFilePaths();
		HashMap<String, IHdpServerInfoItem> resultMap = new HashMap<String, IHdpServerInfoItem>();
		
		StringWriter w = new StringWriter();
		StringWriter e = new StringWriter();
		ISshShell shell = IHdpEngine.API.createSshShell(host, port, user, profileScripts, e, w);
		try {
			shell.open();
			for(String edgeFile: edgeFiles) {
				try {
					shell.copyFileFromRemote(edgeFile, localDir);
				}
				catch(Exception ex) {
					logger.log(HdpLogger.WARNING, "loadExternalClusterSetting", "get remote config file fail: "+edgeFile+", "+ex.getMessage(), ex);
				}
				
				// Keeps the part after the last '/', for example /etc/hadoop/conf/core-site.xml
				// becomes core-site.xml; a path without '/' gives -1 here and so keeps the whole
				// string.
				int i = edgeFile.lastIndexOf('/');
				String fileName = edgeFile.substring(i+1);
				File localFile = new File(localDir, fileName);
				if (localFile.exists()) {
					IHdpServerInfoItem[] result = loadExternalClusterConfigFileInternal(config, localFile.getAbsolutePath(), 
							new AdapterConfigParser(localDir), descMap);
	
					for (IHdpServerInfoItem item : result) {
						String key = item.getItemName();
						// The first file that defines an item name wins; later files cannot
						// override it.
						if (!resultMap.containsKey(key)) {
							resultMap.put(key, item);
						}
					}
					logger.log(HdpLogger.WARNING, "loadExternalClusterSetting", "get server info item: "+
							result.length+", from"+edgeFile);
				}
				else {
					logger.log(HdpLogger.WARNING, "loadExternalClusterSetting", "does not copy remote config file: "+edgeFile);
				}
			}
			logger.log(HdpLogger.FINEST, "loadExternalClusterSetting", "end");
		}
		catch(Exception ex) {
			logger.log(HdpLogger.SEVERE, "loadExternalClusterSetting", "Fail to get setting, "+ex.getMessage(), ex);
		}
		finally {
			try {
				if (shell != null) {
					shell.close();
				}
			}
			catch(Exception ex) {
				//Ignore
			}
		}
		
		// HashMap iteration order is unspecified, so the order of the returned items does not
		// follow file order.
		return resultMap.values().toArray(new IHdpServerInfoItem[resultMap.size()]);
	}
	
	/**
	 * Returns the working-copy modules whose runtime module name matches one of the adapter's
	 * Kerberos module names, in working-copy order. A module is added once per matching name, so a
	 * name listed twice by the adapter adds that module twice.
	 */
	public static IHdpServerModuleWorkingCopy[] getKerberosModules(IHdpServerConfigurationWorkingCopy wc) {
		//Ask Kerberos
		String[] modules = IHdpAdapter.API.getKerberosModuleNames();
		List<IHdpServerModuleWorkingCopy> list = new ArrayList<IHdpServerModuleWorkingCopy>();
		for(IHdpServerModuleWorkingCopy wcModule:wc.getServerModulesWorkingCopy()) {
			for(String m:modules) {
				if (m.equals(wcModule.getRuntimeModule().getName())) {
					list.add(wcModule);
				}
			}
		}
		return list.toArray(new IHdpServerModuleWorkingCopy[list.size()]);
	}
	
	/**
	 * Collects host to adapter node type, and for each module its deploy properties and a
	 * component-to-hosts map. The adapter validates the module fields first and the server layout
	 * only when the fields pass. Returns null when both checks pass, otherwise an ERROR status
	 * carrying the adapter's message.
	 */
	public static HdpStatus validateServerSetup(IHdpServerConfigurationWorkingCopy wc) {
		//Prepare for service validation
		IHdpServerModule[] serverModules = wc.getServerModules();
		String[] moduleNames = new String[serverModules.length];
		for(int i=0; i<serverModules.length; i++) {
			moduleNames[i] = serverModules[i].getRuntimeModule().getName();
		}
		Map nodeTypeMap = new HashMap();
		for(IHdpRuntimeDeployConfiguration config: wc.getRuntimeConfiguration().getRuntimeDeployConfigurations()) {
			IHdpRuntimeDeployNode node = config.getRuntimeDeployNode();
			final IHdpDeployNodeType type = config.getDeployNodeType();
			// The cast requires every deploy node type to be a DeployNodeTypeAdapter; if two
			// configurations share a host, the later type replaces the earlier one.
			nodeTypeMap.put(node.getHost(), ((DeployNodeTypeAdapter)type).getAdapterNodeType());
		}
		
		//Prepare for module fields validation
		Map<String, Map<String, String>> moduleMap = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String[]>> moduleCompoentMap = new HashMap<String, Map<String, String[]>>();
		for (IHdpServerModuleWorkingCopy wcModule: wc.getServerModulesWorkingCopy()) {
			String name = wcModule.getRuntimeModule().getName();
			Map<String, String> fieldMap = new HashMap<String, String>();
			moduleMap.put(name, fieldMap);
			IHdpServerSetting setting = wcModule.getModuleSetting();
			String[] properties = setting.getDeployPropertyNames();
			// A setting without property names leaves an empty field map for that module, so the
			// module is still present for validation.
			if (properties != null) {
				for(String key:properties) {
					fieldMap.put(key, setting.getDeployPropertyValue(key));
				}
			}
			
			//server components for these node
			Map<String, String[]> compoentMap = new HashMap<String, String[]>();
			moduleCompoentMap.put(name, compoentMap);
			for(IHdpServerComponent component: wcModule.getServerComponents()) {
				String serviceName = component.getComponentName();
				String[] serviceNodes = component.getServerHosts();
				// If two components share a name, the later component's hosts replace the earlier
				// ones.
				compoentMap.put(serviceName, serviceNodes);
			}
		}
		
		String msg = IHdpAdapter.API.validateModuleDeployFields(moduleMap);
		if (msg ==null) {
			msg = IHdpAdapter.API.validateServer(IHdpEngine.API.getLocalHostnames(), nodeTypeMap, moduleCompoentMap);
		}
		if (msg == null) {
			return null;
		}
		else {
			return new HdpStatus(HdpStatus.ERROR, 0, msg, null);
		}
	}
		
	/**
	 * Delegates to the setup factory, passing the simulate flag, working copy and monitor through
	 * unchanged.
	 */
	public static HdpStatus deployServer(boolean isSimulateMode, IHdpServerConfigurationWorkingCopy wc, IHdpProgressMonitor monitor) {
		return HdpServerSetupFactory.deployServer(isSimulateMode, wc, monitor);
	}
	
	//==========================
	//End: Deploy methods
	//==========================
	//==========================
	//Start: Shell methods
	//==========================
	
	public final String getShellTestPropertyContent(IHdpServerConfigurationWorkingCopy wc, 
			String host, int port, String user, String profileScript, String workingDir, String userHome,
			String cygwinPath, String keytabPath, Set<String> moduleSet
			) throws Exception {
		
		// Demo mode takes precedence; otherwise an external cluster install gets NORMAL and every
		// other install gets ADMIN.
		IHdpAdapter.TestMode testMode;
		if (IHdpEngine.API.isDemo()) {
			testMode = IHdpAdapter.TestMode.DEMO;
		}
		else if (wc.getRuntimeConfiguration().getInstallType().isExternalCluster()) {
			testMode = IHdpAdapter.TestMode.NORMAL;
		}
		else {
			testMode = IHdpAdapter.TestMode.ADMIN;
		}
		
		// Each info item is rebuilt through the adapter factory so that the adapter receives its
		// own item type, in the same order.
		IHdpServerInfoItem[] infoItems = wc.getServerInfoItems();
		IHdpAdapterServerInfoItem[] adapterItems = new IHdpAdapterServerInfoItem[infoItems.length];
		for(int i=0; i<adapterItems.length; i++) {
			IHdpServerInfoItem item = infoItems[i];
			String name = item.getItemName();
			String value = item.getItemValue();
			String service = item.getServiceName();
			adapterItems[i] = IHdpAdapter.API.createAdapterServerInfoItem(name, service, value);
		}
		
		//Without a given home, derive it from $HOME
		StringBuilder localCygwinRoot = null;
		// A non-null builder asks the module probes to also report the parent of $HOME; a given
		// userHome suppresses that.
		if (userHome == null) {
			localCygwinRoot = new StringBuilder();
		}
		
		String[] modules;
		// A cygwin path or port 0 marks a local target, which is probed through a local shell.
		// saveServerConfiguration leaves port at 0 for managed installs, so their local node is
		// always probed locally; any other target is probed over SSH.
		if (cygwinPath != null || port == 0) {
			modules = getLocalTestableModules(moduleSet, localCygwinRoot);
		}
		else {
			modules = getRemoteTestableModules(host, port, user, profileScript, moduleSet, localCygwinRoot);
		}
		
		// The derived root replaces userHome only when a home was actually found.
		if (localCygwinRoot != null && localCygwinRoot.length() > 0) {
			userHome = localCygwinRoot.toString();
		}
		
		// The adapter renders the final property text from all gathered values, including the
		// derived userHome.
		return IHdpAdapter.API.getShellTestPropertyContent(adapterItems, modules,
				host, port, user, profileScript, workingDir, userHome,
				cygwinPath, keytabPath, testMode);
	}
	
	//==========================
	//End: Shell methods
	//==========================
	
	//==========================
	//Start: Project export methods
	//==========================
	
	public static IHdpProgressMonitorItem[] createServerActionMonitorItems(String action, String[] addServiceNames, String[][] addComponents) {
		// Converts each adapter monitor item one to one into a progress monitor item, keeping its
		// key, label, work amount and order.
		IHdpAdapterMonitorItem[] adapterItems = IHdpAdapter.API.getServerActionMonitorItems(action,  
				addServiceNames,  addComponents);
		IHdpProgressMonitorItem[] items = new IHdpProgressMonitorItem[adapterItems.length];
		for(int i=0; i<adapterItems.length; i++) {
			IHdpAdapterMonitorItem adapterItem = adapterItems[i];
			IHdpProgressMonitorItem item = IHdpCommon.API.createProgressMonitorItem(adapterItem.getKey(), adapterItem.getLabel(), adapterItem.getWork());
			items[i] = item;
		}
		return items;
	}
	
	/**
	 * Sorts each working-copy module by comparing the module names the adapter derives from old
	 * and new database URLs. For example, old modules {A,B} and new modules {B,C} put C into
	 * modulesToEnable and A into modulesToDisable and leave B alone. The caller owns both lists;
	 * they are appended to, never cleared.
	 */
	public static void classifyDatabaseModules(IHdpServerConfigurationWorkingCopy copy, 
			IHdpDatabase[] oldDatabases, IHdpDatabase[] newDatabases,
			List<IHdpServerModuleWorkingCopy> modulesToEnable, List<IHdpServerModuleWorkingCopy> modulesToDisable) {
		
		String[] newDbs = new String[newDatabases.length];
		for (int i=0; i<newDatabases.length; i++) {
			newDbs[i] = newDatabases[i].getURL();
		}
		String[] newDbModules = IHdpAdapter.API.getDatabaseModuleNames(newDbs);
	
		String[] oldDbs = new String[oldDatabases.length];
		for (int i=0; i<oldDatabases.length; i++) {
			oldDbs[i] = oldDatabases[i].getURL();
		}
		String[] oldDbModules = IHdpAdapter.API.getDatabaseModuleNames(oldDbs);
		
		for(IHdpServerModuleWorkingCopy wc: copy.getServerModulesWorkingCopy()) {
			boolean usedByNewDb = false;
			boolean usedByOldDb = false;
			String moduleName = wc.getRuntimeModule().getName();
			for(String mn: newDbModules) {
				// usedByNewDb means the module is tied to a new database and usedByOldDb means it
				// is tied to an old one. So modulesToEnable receives modules only new databases
				// need, and modulesToDisable receives modules only old databases need.
				if (moduleName.equals(mn)) {
					usedByNewDb = true;
				}
			}
			for(String mn: oldDbModules) {
				if (moduleName.equals(mn)) {
					usedByOldDb = true;
				}
			}
			if (usedByNewDb != usedByOldDb) {
				if (usedByNewDb) {
					modulesToEnable.add(wc);
				}
				if (usedByOldDb) {
					modulesToDisable.add(wc);
				}
			}
		}
	}

	/**
	 * Reads deploy properties from setup.inf in the local server directory,
	 * then from setup.inf of each remote node.
	 */
	public final Map<String, String> getRuntimeDeployProperties(IHdpServerConfigurationWorkingCopy wc) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		File deployDir = wc.getLocalServerDirectory();
		File localFile;
		if (deployDir.exists()) {
			localFile = new File(deployDir, "setup.inf");
			if (localFile.exists()) {
				readSetupProperties(localFile, map, "localhost");
			}
		}
	
		// One writer is shared by both streams of all SSH sessions in the loop.
		StringWriter w  = new StringWriter();
		// The .tmp directory is created even when deployDir is missing; mkdirs then creates
		// deployDir too.
		File localTmpDir = new File(deployDir, ".tmp");
		if (!localTmpDir.exists()) {
			localTmpDir.mkdirs();
		}
		for (IHdpRuntimeDeployConfiguration config : wc.getRuntimeConfiguration().getRuntimeDeployConfigurations()) {
			IHdpRuntimeDeployNode node = config.getRuntimeDeployNode();
			if (node.isRemote()) {
				IHdpRuntimeDeployRemoteNode rNode = (IHdpRuntimeDeployRemoteNode)node;
				
				ISshShell shell = IHdpEngine.API.createSshShell(rNode.getHost(), rNode.getRemotePort(), 
						rNode.getRemoteUser(), rNode.getRemoteProfileScript(), w, w);
				shell.open();
				String host = node.getHost();
				try {
					String deployPath = wc.getRemoteServerDeployPath(rNode);
					
					String remoteFile = deployPath + "/setup.inf";
					// Every remote node copies into the same .tmp/setup.inf, which overwrites the
					// last one; an earlier node's file is deleted first, so a failed copy reads none.
					localFile = new File(localTmpDir, "setup.inf");
					localFile.delete();
					shell.copyFileFromRemote(remoteFile, localTmpDir);
					
					if (localFile.exists()) {
						readSetupProperties(localFile, map, host);
					}
				}
				catch(Exception e) {
					logger.log(HdpLogger.SEVERE, "getRuntimeDeployProperties", 
							"Fail to read deploy properties from  "+rNode.getHost()+", "+e.getMessage(), e);
				}
				shell.close();
			}
		}
		return map;
	}

	//Save server configuration
	public final void saveServerConfiguration(IHdpServerConfigurationWorkingCopy wc, 
			File workspaceF, boolean isNew) throws Exception {
		// Managed installs write one shdp.<host>.properties per remote node and copy it to that
		// node; external clusters use their stored connection settings. Both paths then write the
		// local shdp.properties, and a new server also gets the unpacked samples project.
		IHdpRuntimeConfiguration runtimeConfig = wc.getRuntimeConfiguration();
		String host = null;

		String userHome = null;
		String cygwinPath = null; //Cygwin home, when the runtime needs cygwin
		String keytabPath = null;
		// Port stays 0 for managed installs, which makes getShellTestPropertyContent probe the
		// local machine.
		int port = 0;
		String user = null;
		String profileScript = null;
		String workingDir = null;
		Set<String> modules = null;
		File localConfigDir = wc.getLocalServerConfigDir();
		if (!localConfigDir.exists()) {
			localConfigDir.mkdirs();
		}
		
		if (!runtimeConfig.getInstallType().isExternalCluster()) {
			
			if (runtimeConfig.needCygwin()) {
				cygwinPath = IHdpCommon.API.getEnvConfiguration().getCygwinHome();
			}
			
			IHdpRuntimeDeployNode hostNode = null;
			//Write a test property file for each remote node
			for (IHdpRuntimeDeployConfiguration deployConfig : runtimeConfig.getRuntimeDeployConfigurations()) {
				IHdpRuntimeDeployNode node = deployConfig.getRuntimeDeployNode();
				if (node.isRemote()) {
					IHdpRuntimeDeployRemoteNode rNode = (IHdpRuntimeDeployRemoteNode)node;
					String remoteHost = rNode.getHost();
					int remotePort = rNode.getRemotePort();
					String remoteUser = rNode.getRemoteUser();
					HashSet<String> moduleNameSet = new HashSet<String>();
					
					// Collects the enabled modules that have at least one component on this remote
					// host; the set keeps each module name once even when several components
					// match.
					for (IHdpServerModule moduleg : wc.getServerModules()) {
						if (moduleg.isEnable()) {
							for (IHdpServerComponent comp : moduleg.getServerComponents()) {
								for (String compHost: comp.getServerHosts()) {
									if (remoteHost.equals(compHost)) {
										moduleNameSet.add(moduleg.getRuntimeModule().getName());
									}
								}
							}
						}
					}
					String rootPath = rNode.getRuntimeRemoteRootDeployPath();
					String deployPath = rNode.getRuntimeRemoteDeployPath();
					String remoteServerRoot = rootPath + "/Servers/"+wc.getServerName();
					String remoteProfileScript = rNode.getRemoteProfileScript();
					// Without a configured profile script, the default sources the runtime's
					// init.sh and then runs kinit.sh, for example ".
					// /opt/hdp/bin/init.sh;kinit.sh".
					if (remoteProfileScript == null) {
						remoteProfileScript = ". "+deployPath+"/bin/init.sh;kinit.sh";
					}
					
					//Copy to remote host
					String deployTestPath = remoteServerRoot + "/var/etc/security/keytabs";
					// userHome and cygwinPath are passed as null, so with a non-zero remote port
					// the modules are probed over SSH and the home root is taken from the remote
					// $HOME.
					String content = getShellTestPropertyContent(wc, remoteHost, rNode.getRemotePort(), rNode.getRemoteUser(),
						  remoteProfileScript, remoteServerRoot,null, null, deployTestPath, moduleNameSet);
					
					// For host node1 the file is <local config dir>/shdp.node1.properties.
					File localF = new File(localConfigDir, "shdp."+rNode.getHost()+".properties");
					FileUtil.writeFile(localF, content);
					
					// A separate session with no profile script is used for the upload; finally
					// closes it even when the copy throws, and that exception propagates.
					ISshShell shell = IHdpEngine.API.createSshShell(remoteHost, remotePort, remoteUser, null, null, null);
					try {
						shell.open();
						shell.copyFileToRemote(localF, remoteServerRoot);
					}
					finally {
						shell.close();
					}
				}
				else {
					// When several local nodes exist, the last one in deploy order provides the
					// host.
					hostNode = node;
				}
			}
			
			host = "localhost";
			if (hostNode != null) {
				host = hostNode.getHost();
			}
			
			// Backslashes become slashes and everything up to the first colon past index 0 is
			// dropped, for example C:\hdp\runtime becomes /hdp/runtime; a Unix path has no colon
			// and is unchanged.
			String mavenRoot = runtimeConfig.getRuntimeLocationDirectory().getCanonicalPath().replace('\\', '/');
			// strip drive letter
			int i=mavenRoot.indexOf(':');
			if (i>0) {
				mavenRoot = mavenRoot.substring(i+1);
			}
			
			String localRoot = wc.getLocalServerDirectory().getCanonicalPath().replace('\\', '/');
			// strip drive letter
			i=localRoot.indexOf(':');
			if (i>0) {
				localRoot = localRoot.substring(i+1);
			}
			String localDeployTestPath = localRoot + "/var/etc/security/keytabs";
			
			// The local profile script sources the runtime's init.sh and runs kinit.sh, the same
			// as the remote default.
			profileScript = ". "+mavenRoot+"/bin/init.sh;kinit.sh";
			keytabPath = localDeployTestPath;
			
			// Uses the same rule as the remote nodes, applied to the chosen local host.
			modules = new HashSet<String>();
			for (IHdpServerModule moduleg : wc.getServerModules()) {
				if (moduleg.isEnable()) {
					for (IHdpServerComponent comp : moduleg.getServerComponents()) {
						for (String compHost: comp.getServerHosts()) {
							if (host.equals(compHost)) {
								modules.add(moduleg.getRuntimeModule().getName());
							}
						}
					}
				}
			}
		}
		else {
			host = wc.getExternalClusterHost();
			port = wc.getExternalClusterPort();
			user = wc.getExternalClusterUser();
			// modules stays null on this path, so every command-testable module is probed with no
			// filtering.
			profileScript = wc.getExternalClusterProfileScripts();
			// User profile scripts run first and the init script after them, joined by ';'; when
			// no user scripts exist, only the init script is used.
			if (profileScript == null) {
				profileScript = wc.getExternalClusterInitScript();
			}
			else {
				profileScript = profileScript+";"+wc.getExternalClusterInitScript();
			}
			workingDir = wc.getExternalClusterWorkingDir();
		}
		// On macOS without cygwin, userHome is fixed to /Users, which stops
		// getShellTestPropertyContent from deriving it from $HOME.
		if (cygwinPath==null) {
			if (IHdpEngine.API.isMacOSX()){
				userHome = "/Users";
			}
		}
		
		String content = getShellTestPropertyContent(wc, host, port, user, profileScript, workingDir,
				userHome, cygwinPath, keytabPath, modules);
		File localF = new File(localConfigDir, "shdp.properties");
		FileUtil.writeFile(localF, content);
		
		
		File shellProperties = null;
		File f = new File(workspaceF, "shdp_samples");
		File cfg = new File(f, "shdp_shell_test.cfg");

		// Only a new server gets the samples: the archive is downloaded, gunzipped, untarred into
		// <workspace>/shdp_samples, both archives are deleted, and the project is imported.
		if (isNew) {
			logger.log(HdpLogger.FINEST, "serverPostSave", "unzip samples to "+f.getAbsolutePath());
			if (!f.exists()) {
				f.mkdirs();
			}
			File fz = new File(f, "shdp_samples.tar.gz");
			IHdpEngine.API.retrieveSampleFile(fz);
			File tar = new File(f, "shdp_samples.tar");
			FileUtil.ungzip(fz, tar);
			
			//tar
			FileUtil.untar(tar, f);
			
			//Remove file
			tar.delete();
			fz.delete();
			
			shellProperties = localF;
			String pp = shellProperties.getCanonicalPath();
			// An existing cfg is kept, so a user-edited path to the properties file is not
			// overwritten.
			if (!cfg.exists()) {
				FileUtil.writeFile(cfg, pp);
			}
			
			//Import as existing project
			ProjectImporter importer = new ProjectImporter();
			// The importer gets the path of the .project file inside the unpacked directory.
			importer.importProject("shdp_samples", f.getAbsolutePath()+File.separator+".project");
		}
	}
	
	//==========================
	//End: Project export methods
	//==========================
	
	//==========================
	//Start: Helper methods
	//==========================
	public final Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> getHdpServerComponentConfigMap(IHdpRuntimeConfiguration runtimeInstance) {
		logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "start");
		final IHdpRuntimeDeployConfiguration[] runtimeNodeGroups = runtimeInstance.getRuntimeDeployConfigurations();
		//get moduleName->service->RuntimeServiceHolder
		final Map<String, LinkedHashMap<String, RuntimeServiceHolder>> moduleServiceMap = new HashMap<String, LinkedHashMap<String, RuntimeServiceHolder>>();
		
		for (int i=0 ; i<runtimeNodeGroups.length; i++) {
			IHdpRuntimeDeployConfiguration node = runtimeNodeGroups[i];
			// The host of the first group (i == 0) becomes the default key passed to the adapter
			// later.
			String host = node.getRuntimeDeployNode().getHost();
			//Default host
			boolean isDefaulHost = (i==0);
			
			IHdpDeployNodeType nodeType = node.getDeployNodeType();
			
			logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "deploy host: "+host+", "+nodeType.getCode());
			for (IHdpRuntimeDeployModule module: node.getDeployMouldes()) {
				String moduleName = module.getModuleName();
				
				logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "module: "+moduleName);
				
				LinkedHashMap<String, RuntimeServiceHolder> serviceMap = moduleServiceMap.get(moduleName);
				if (serviceMap == null) {
					serviceMap = new LinkedHashMap<String, RuntimeServiceHolder>();
					moduleServiceMap.put(moduleName, serviceMap);
				}
				
				IHdpRuntimeModule runtimeModule = module.getRuntimeModule();
				
				IHdpRuntimeService[] services = runtimeModule.getModuleSetting().getRuntimeServices();
				
				//Add client
				IHdpDeployType[] types = nodeType.getDeployTypes(module);
				for (IHdpDeployType type: types) {
					if (type.isClient()) {
						logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "module service is null");
						// All client deploy types of a module share one holder under the empty
						// service name, created with no runtime service.
						String serviceName = "";
						RuntimeServiceHolder serviceHolder = serviceMap.get(serviceName);
						if (serviceHolder == null) {
							serviceHolder = new RuntimeServiceHolder(null);
							serviceMap.put(serviceName, serviceHolder);
							logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "add config, deployType: "+type.getCode());
						}
						serviceHolder.putDeployType(host, type, isDefaulHost);
					}
				}
				
				//Add server
				for (IHdpDeployType type: types) {
					// Each server deploy type is registered for every runtime service of the
					// module; a holder keeps the service object from the first node on which that
					// service appears.
					if (type.isServer()) {
						logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "module services: "+services.length+", deployType: "+type.getCode());
						for(IHdpRuntimeService service: services) {
							String serviceName = service.getServiceName();
							logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "module service: "+serviceName);
							
							RuntimeServiceHolder serviceHolder = serviceMap.get(serviceName);
							if (serviceHolder == null) {
								serviceHolder = new RuntimeServiceHolder(service);
								serviceMap.put(serviceName, serviceHolder);
								logger.log(HdpLogger.FINEST, "getHdpServerComponentConfigMap", "add config");
							}
							serviceHolder.putDeployType(host, type, isDefaulHost);
						}
					}
				}
			}
		}
		//Create server components per module and service
		Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> map = new HashMap<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>>();
		for(String moduleName: moduleServiceMap.keySet()) {
			LinkedHashMap<String, RuntimeServiceHolder> v = moduleServiceMap.get(moduleName);
			LinkedHashMap<String, IHdpServerComponentWorkingCopy> serviceList = map.get(moduleName);
			if (serviceList == null) {
				serviceList = new LinkedHashMap<String, IHdpServerComponentWorkingCopy>();
				map.put(moduleName, serviceList);
			}

			for(RuntimeServiceHolder holder: v.values()) {
				String serviceName = holder.getServiceName();
				IHdpRuntimeService rs = holder.getService();
				
				Map<String, IHdpDeployType> tyMap = holder.getDeployTypes();
				// The adapter picks the component's hosts from the recorded per-host deploy types
				// and the default host key.
				String[] hosts = getServerComponentHost(moduleName, serviceName, holder.getDefaultTypeKey(), tyMap);
				// Services that resolve to no host get no component, so a module can end up with
				// an empty inner map.
				if (hosts.length > 0) {
					IHdpServerComponentWorkingCopy c = IHdpCommon.API.createServerComponent(rs,hosts);
					serviceList.put(serviceName, c);
				}
			}
		}
		return map;
	}
	
	/**
	 * Returns host to instance count. Each distinct listed host starts at 1; when a runtime
	 * service is given, counts are then raised one host at a time in map iteration order until the
	 * total reaches the service's default number. Example: hosts [a,b] with default 5 give a total
	 * of 2, then a=2, b=2 (total 4), then a=3 (total 5), which stops the loop. With no hosts the
	 * map is empty and the isEmpty guard skips the loop.
	 */
	public static Map<String, Integer> countServerInstances(IHdpRuntimeService runtimeService, String[] hdpHosts) {
		int totalInstances = 0;
		Map<String, Integer> hostCounts = new HashMap<String, Integer>();
		for(String h: hdpHosts) {
			Integer hostCount = hostCounts.get(h);
			if (hostCount==null) {
				// A host listed more than once is still counted once, because only the first
				// occurrence puts a 1 in the map while totalInstances still grows for each listed entry.
				hostCount = 1;
				hostCounts.put(h, hostCount);
			}
			// totalInstances sums every listed host entry, duplicates included, so duplicates reduce how many
			// extra instances the loop below adds.
			totalInstances += hostCount.intValue();
		}
		if (runtimeService != null) {
			//Add instances round-robin until the default number is reached
			int defaultNum = runtimeService.getDefaultNumOfServers();
			
			while(totalInstances<defaultNum && !hostCounts.isEmpty()) {
				Iterator<String> it = hostCounts.keySet().iterator();
				while (it.hasNext()) {
					String host = it.next();
					int atPos = hostCounts.get(host);
					atPos++;
					// Replacing the value of an existing key does not change the map's structure,
					// so the keySet iterator stays valid.
					hostCounts.put(host, atPos);
					totalInstances++;
					if (totalInstances>=defaultNum) 
						break;
				}
			}
		}
		return hostCounts;
	}
	
	/**
	 * Seeds the adapter with the config's current info items and one file path, then converts the
	 * returned items, taking the module and item descriptions from descMap. If the adapter throws,
	 * the error is logged and the seeded current items are converted instead; a null return gives
	 * an empty array.
	 */
	private static IHdpServerInfoItem[] loadExternalClusterConfigFileInternal(
			IHdpServerConfigurationWorkingCopy config,
			String localFile,
			AdapterConfigParser finder, 
			HashMap<String, String[]> descMap
			) {
		logger.log(HdpLogger.SEVERE, "loadExternalClusterConfigFileInternal","start");
		//Create info item
		IHdpServerInfoItem[] infoItems = config.getServerInfoItems();
		IHdpAdapterServerInfoItem[] adapterItems = new IHdpAdapterServerInfoItem[infoItems.length];
		
		int i=0;
		for(IHdpServerInfoItem item: infoItems) {
			adapterItems[i++] = new AdapterServerInfoItem(
					item.getItemName(), item.getServiceName(), item.getItemValue());
		}
		
		logger.log(HdpLogger.SEVERE, "loadExternalClusterConfigFileInternal","call API");
		try {
			adapterItems = IHdpAdapter.API.loadExternalClusterConfigFile(finder, new String[] { localFile}, adapterItems);
		}
		catch(Exception e) {
			logger.log(HdpLogger.SEVERE, "loadExternalClusterConfigFile", 
					"Fail to read external cluster config file from  "+localFile+", "+e.getMessage(), e);
		}
		
		if (adapterItems == null) {
			return new IHdpServerInfoItem[0];
		}

		IHdpServerInfoItem[] result = new IHdpServerInfoItem[adapterItems.length];
		for(int j=0; j<adapterItems.length; j++) {
			IHdpAdapterServerInfoItem adapterItem = adapterItems[j];
			String itemName = adapterItem.getItemName();
			String itemValue = adapterItem.getItemValue();
			String serviceName = adapterItem.getServiceName();
			// Every item name returned by the adapter must be in descMap, which is built from the
			// runtime modules' info items. An unknown name gives a null here, and desc[0] then
			// throws.
			String[] desc = descMap.get(itemName);
			result[j] = IHdpCommon.API.createServerInfoItem(itemName, desc[0], serviceName, desc[1], itemValue);
			logger.log(HdpLogger.FINEST, "loadExternalClusterConfigFileInternal","itemName: "+itemName+", itemValue: "+itemValue+", serviceName: "+serviceName);
		}
		logger.log(HdpLogger.SEVERE, "loadExternalClusterConfigFileInternal","end");
		return result;
	}
	
	/**
	 * Unwraps each DeployTypeAdapter into its adapter type under the same host key and lets the
	 * adapter choose hosts, with defaultKey as the default host. Every template value must be a
	 * DeployTypeAdapter or the cast fails.
	 */
	private static String[] getServerComponentHost(String moduleName,
			String serviceName, String defaultKey,
			Map<String, IHdpDeployType> defaultTypeTemplate) {
		Map adapterTypes = new HashMap();
		for(String key:defaultTypeTemplate.keySet()) {
			DeployTypeAdapter deployType = (DeployTypeAdapter)defaultTypeTemplate.get(key);
			adapterTypes.put(key, deployType.getAdapterType());
		}
		return IHdpAdapter.API.getServerComponentHost(moduleName,serviceName,defaultKey, adapterTypes);

	}
	
	/**
	 * For each command-testable module allowed by moduleSet (null allows all), runs command -v on
	 * the local machine and keeps the module only when the exit code is 0 and the output contains
	 * "/<name>". For example, output /usr/bin/hive keeps hive, while output without such a path
	 * drops the module. When localCygwinRoot is given, the parent of $HOME is appended to it.
	 */
	private static String[] getLocalTestableModules(Set<String> moduleSet, StringBuilder localCygwinRoot) throws Exception {
		StringWriter w = new StringWriter();
		StringWriter e = new StringWriter();
		List<String> cmds = new ArrayList<String>();
		ILocalShell shell = HdpEngineFactory.createHdpLocalShell(w, w);
		for (String m: IHdpAdapter.API.getModuleTestByCommand()) {
			if (moduleSet != null && !moduleSet.contains(m)) continue;
			StringWriter ww = new StringWriter();
			// command is a shell builtin, so the test runs inside sh -c rather than as a program.
			int r = shell.execute(new String[] {"sh", "-c", "command -v "+m}, ww, e);
			String out = ww.toString();
			if (r == 0 && out.contains("/"+m)) {
				cmds.add(m);
			}
		}	
		
		if (localCygwinRoot != null) {
			StringWriter ww = new StringWriter();
			// A trailing newline is cut and the last path segment dropped, for example /home/user
			// becomes /home; /root stays /root because its only slash is at index 0. Empty output
			// appends nothing.
			int r = shell.execute(new String[] {"sh", "-c", "echo $HOME"}, ww, e);
			if (r == 0) {
				String home = ww.toString();
				if (home.endsWith("\n")) {
					home = home.substring(0, home.length()-1);
				}
				if (home.length() > 0) {
					int i = home.lastIndexOf('/');
					if (i > 0) {
						home = home.substring(0, i);
					}
					localCygwinRoot.append(home);
				}
			}
		}
		return cmds.toArray(new String[cmds.size()]);
	}
	
	/**
	 * Applies the same module test and $HOME probe as getLocalTestableModules, but over an SSH
	 * session opened with the given profile script. A failed open propagates, and the session is
	 * closed in every case; close failures are only logged.
	 */
	private static String[] getRemoteTestableModules(String host, int port, 
			String user, String profileScript, Set<String> moduleSet, StringBuilder localCygwinRoot
			) throws Exception {
		StringWriter w = new StringWriter();
		StringWriter e = new StringWriter();
		List<String> cmds = new ArrayList<String>();
		
		ISshShell shell = null;
		try {
			shell = IHdpEngine.API.createSshShell(host, port, user, profileScript, w, w);
			shell.open();
			for (String m: IHdpAdapter.API.getModuleTestByCommand() ) {
				if (moduleSet != null && !moduleSet.contains(m)) continue;
				StringWriter ww = new StringWriter();
				// Here command -v is passed as an argument list to the SSH shell, not wrapped in
				// sh -c as in the local probe.
				int r = shell.execute(new String[] {"command","-v",m}, ww, e);
				String out = ww.toString();
				if (r == 0 && out.contains("/"+m)) {
					cmds.add(m);
				}
			}
			
			if (localCygwinRoot != null) {
				StringWriter ww = new StringWriter();
				int r = shell.execute(new String[] {"sh", "-c", "echo $HOME"}, ww, e);
				if (r == 0) {
					String home = ww.toString();
					if (home.endsWith("\n")) {
						home = home.substring(0, home.length()-1);
					}
					if (home.length() > 0) {
						int i = home.lastIndexOf('/');
						if (i > 0) {
							home = home.substring(0, i);
						}
						localCygwinRoot.append(home);
					}
				}
			}	
			return cmds.toArray(new String[cmds.size()]);
		}
		finally {
			try {
				if (shell != null) {
					shell.close();
				}
			}
			catch(Exception ex) {
				logger.log(HdpLogger.SEVERE, "getShellTestPropertyContent", "Fail to close Shell", ex);
			}
		}
	}
	
	//Read service:module=status lines
	private static void readServiceProperties(File serviceFile, Map<String, IHdpServerServiceBehaviour.Status> map, String host) {
		logger.log(HdpLogger.FINEST, "readSerivceProperties", "start: "+host+", file:"+serviceFile.getAbsolutePath());
		// A missing file marks the host as stopped without adding any service entries.
		if (!serviceFile.exists()) {
			logger.log(HdpLogger.FINEST, "readSerivceProperties", "file:"+serviceFile.getAbsolutePath()+" does not exit");
			map.put(host+":hoststatus", IHdpServerServiceBehaviour.Status.stopped);
			return;
		}

		FileReader r = null;
		LineNumberReader lr = null;
		
		int n = 0;
		try {
			r = new FileReader(serviceFile);
			lr = new LineNumberReader(r);
			String line = lr.readLine();
			while(line != null) {
				String l = line.trim();
				int i = l.indexOf('=');
				// Lines without '=', or with '=' first, are skipped.
				if (i<=0) {
					line = lr.readLine();
					continue;
				}
				String val = l.substring(i+1);
				// The key must split on ':' into exactly two parts; for example
				// hdfs:namenode=started on host node1 puts node1:hdfs:namenode=started.
				String[] s = l.substring(0, i).split(":");
				if (s.length != 2) {
					line = lr.readLine();
					continue;
				}
				String service = s[0];
				String module = s[1];
				String key = host+":"+service+":"+module;
				// valueOf needs the exact, case-sensitive name of a Status constant; any other
				// value throws, which ends reading at the catch with hoststatus unknown while
				// entries already put stay in the map.
				IHdpServerServiceBehaviour.Status status = IHdpServerServiceBehaviour.Status.valueOf(val);
				logger.log(HdpLogger.FINEST, "readSerivceProperties", "put: "+key+"="+status.toString());
				map.put(key, status);
				n++;
				line = lr.readLine();
			}
			logger.log(HdpLogger.FINEST, "readSerivceProperties", "end : "+n);
			// At least one valid line marks the host started; a file with no valid lines marks it
			// unknown.
			if (n>0) {
				map.put(host+":hoststatus", IHdpServerServiceBehaviour.Status.started);
			}
			else {
				map.put(host+":hoststatus", IHdpServerServiceBehaviour.Status.unknown);
			}
		}
		catch(Exception e) {
			logger.log(HdpLogger.SEVERE, "readSerivceProperties", "Fail to retrieve deploy properties: "+e.getMessage(), e);
			map.put(host+":hoststatus", IHdpServerServiceBehaviour.Status.unknown);
		}
		finally {
			try {
				// Closing lr also closes r; the separate close of r covers the case where the
				// LineNumberReader was never created.
				if (lr != null) {
					lr.close();
				}
			}
			catch(Exception e) {
				//Ignore
			}
			try {
				if (r != null) {
					r.close();
				}
			}
			catch(Exception e) {
				//Ignore
			}
		}
	}
	
	//Read service:hosts lines, optionally followed by |property,property
	private static void readSetupProperties(File setupFile, Map<String, String> map, String host) {
		logger.log(HdpLogger.FINEST, "readSetupProperties", "start: "+host+", file:"+setupFile.getAbsolutePath());
		FileReader r = null;
		LineNumberReader lr = null;
		try {
			r = new FileReader(setupFile);
			lr = new LineNumberReader(r);
			String line = lr.readLine();
			while(line != null) {
				String l = line.trim();
				// Lines whose first ':' is missing or at position 0 are ignored.
				int i = l.indexOf(':');
				if (i>0) {
					String service = l.substring(0, i);
					
					//Hosts per listed property
					int j = l.indexOf("|");
					if (j>0) {
						String mastersString = l.substring(i+1, j);
						String hdpProperty = l.substring(j+1);
						String[] ps = hdpProperty.split(",");
						for(String hdpProp: ps) {
							String key = host+":"+service+":"+hdpProp;
							String v = map.get(key);
							String hosts = mastersString;
							// A different existing value is appended after the new one, for
							// example new h1 and existing h3 give h1,h3; an identical repeat is
							// stored only once.
							if (v!=null && !v.equals(mastersString)) {
								hosts = mastersString + ","+v;
							}
							map.put(key, hosts);
							logger.log(HdpLogger.FINEST, "readSetupProperties", "add: "+host+":"+service+":"+hdpProp+"="+hosts);
						}
						line = lr.readLine();
						continue;
					}
					
					String key = host+":"+service;
					String mastersString = l.substring(i+1);
					String v = map.get(key);
					// The plain service:hosts form uses the same merge under the key host:service.
					if (v!=null && !v.equals(mastersString)) {
						mastersString = mastersString + ","+v;
					}
					map.put(key, mastersString);
					logger.log(HdpLogger.FINEST, "readSetupProperties", "add: "+host+":"+service+"="+mastersString);
				}
				
				line = lr.readLine();
				continue;
			}
			logger.log(HdpLogger.FINEST, "readSetupProperties", "end");
		}
		catch(Exception e) {
			logger.log(HdpLogger.SEVERE, "readSetupProperties", "Fail to retrieve deploy properties: "+e.getMessage(), e);
			// On failure the entries read so far stay in the caller's map.
			return;
		}
		finally {
			try {
				if (lr != null) {
					lr.close();
				}
			}
			catch(Exception e) {
				//Ignore
			}
			try {
				if (r != null) {
					r.close();
				}
			}
			catch(Exception e) {
				//Ignore
			}
		}
	}
}
