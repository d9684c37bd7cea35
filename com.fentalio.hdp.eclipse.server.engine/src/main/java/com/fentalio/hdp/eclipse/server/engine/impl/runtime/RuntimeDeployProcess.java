/*
 * Deploys a runtime to the local host and to remote nodes, as a runtime process built on
 * AbstractRuntimeProcess. start registers the progress items, initConfig creates the Maven build
 * runner, and prepareProject works out per-node properties and exclude lists and swaps the
 * placeholder deploy item for detailed per-module items. processModules moves existing runtime
 * directories aside, runs the Maven deploy builds locally and on each requested remote node, and
 * runs per-module make scripts. It then deletes or restores those backups depending on the
 * outcome. The fields filled by prepareProject are read by processModules and its helpers, so
 * prepareProject has to run first.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineConstants;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps state between lifecycle calls: the requested hosts, the deploy configurations, per-node
 * excludes and properties, and the project directory all come from prepareProject and are used by
 * processModules.
 */
class RuntimeDeployProcess extends AbstractRuntimeProcess {
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(
			RuntimeDeployProcess.class);

	private IHdpShellLogWriter shellLogWriter;

	/**
	 * Works as a set of the requested hosts: every value is an empty string, and the code only
	 * calls containsKey on it.
	 */
	private HashMap<String, String> hostsMap;
	/**
	 * Index i lines up with remoteExcludes, remoteProperties and the remoteEngines and remoteRoots
	 * arrays made in processModules; element 0 is the node whose host becomes currentHost.
	 */
	private IHdpRuntimeDeployConfigurationWorkingCopy[] deployConfigs;
	/**
	 * Host of the first deploy configuration; the local backup, local build and local make steps
	 * run only when this host is in hostsMap.
	 */
	private String currentHost;
	/**
	 * Copy of the caller's exclude list, extended by setNodeProperties for the first node; it is
	 * passed to the second local deploy build and set to null in demo mode.
	 */
	private ArrayList<String> excludedModules;
	private Map<String, String> properties;
	/**
	 * Filled only when not in demo mode and there is more than one deploy configuration; it then
	 * gets one entry per configuration, null for local nodes and for remote hosts that were not
	 * requested.
	 */
	private List<List<String>> remoteExcludes;
	private List<Map<String, String>> remoteProperties;

	/**
	 * Hosts given at construction; null leaves hostsMap empty, so every host-specific step is
	 * skipped.
	 */
	private String[] hosts;
	private MavenBuildRunner buildRunner;
	/**
	 * Absolute path of the build directory, set at the end of prepareProject; the deploy and fetch
	 * build directories and their output paths are built from it.
	 */
	private String projectDir;

	/**
	 * Only stores its arguments; every other field is set by the later lifecycle calls.
	 */
	RuntimeDeployProcess(String[] hosts, IHdpShellLogWriter shellLogWriter) {
		this.hosts = hosts;
		this.shellLogWriter = shellLogWriter;
	}

	@Override
	final void start(IHdpProgressMonitor monitor) {
		// The heavy "deploy" item (weight 2000) serves as the replace item, which prepareProject
		// later fills through replaceItems; the three fixed items weigh 50 each and their ids
		// match the monitorLine calls in initConfig, prepareProject and cleanUp.
		IHdpProgressMonitorItem replace = IHdpCommon.API
				.createProgressMonitorItem("deploy", "Deploy", 2000);

		IHdpProgressMonitorItem parent = IHdpCommon.API
				.createProgressMonitorItem("initialize", "Initialize", 50);

		monitor.addItem(parent);

		parent = IHdpCommon.API.createProgressMonitorItem("prepare", "Prepare",
				50);

		monitor.addItem(parent);

		// Called after "prepare" is added and before "final", so the replace item sits between
		// those two steps in the monitor.
		monitor.setReplaceItem(replace);

		parent = IHdpCommon.API.createProgressMonitorItem("final", "Final", 50);

		monitor.addItem(parent);
	}

	@Override
	final void initConfig(IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
			IHdpProgressMonitor monitor) throws HdpException, IOException {
		monitor.monitorLine("initialize");

		super.initConfig(runtimeConfig, monitor);

		// Created after the base initialization; this runner carries out every local command and
		// local Maven build in processModules, deployLocal and deployFetch.
		buildRunner = new MavenBuildRunner(runtimeConfig,
				MavenBuildRunner.Action.deploy);
	}

	@Override
	final void prepareProject(List<String> profiles,
			Map<String, String> variableList, List<String> excludeList,
			IHdpProgressMonitor monitor) throws HdpException {
		monitor.monitorLine("prepare");

		// The base preparation runs first, and the three keys below are then added to the caller's
		// map, so the copies made further down carry them.
		super.prepareProject(profiles, variableList, excludeList, monitor);

		variableList.put("license_type", licenseType.toString());
		variableList.put("runtime_id", runtimeConfig.getRuntimeID());
		variableList.put("cygwin.home", IHdpCommon.API.getEnvConfiguration()
				.getCygwinHome());

		// Rebuilt on each call from the constructor's hosts.
		this.hostsMap = new HashMap<String, String>();
		if (this.hosts != null)
			for (String host : this.hosts) {
				this.hostsMap.put(host, "");
			}

		this.excludedModules = new ArrayList<String>();
		this.properties = new HashMap<String, String>();

		// Copies, so setNodeProperties can add exclusions and properties for the first node
		// without changing the caller's excludeList and variableList.
		this.excludedModules.addAll(excludeList);
		this.properties.putAll(variableList);

		IHdpRuntimeDeployConfigurationWorkingCopy[] all = runtimeConfig
				.getRuntimeDeployConfigurationsWorkingCopy();

		this.deployConfigs = all;

		// Needs at least one deploy configuration; the first one stands for the current node.
		IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = all[0];

		IHdpRuntimeDeployNode configNode = deployConfig.getRuntimeDeployNode();
		this.currentHost = configNode.getHost();

		// Adds "samples", "<module>.deploy" and "<module>.server" properties and extra exclusions
		// for the node matched by configNode.
		setNodeProperties(configNode, this.properties, this.excludedModules);

		ArrayList<IHdpProgressMonitorItem> allItems = new ArrayList<IHdpProgressMonitorItem>();
		this.remoteExcludes = new ArrayList<List<String>>();
		this.remoteProperties = new ArrayList<Map<String, String>>();
		// Local progress items are created only when the current host was requested; otherwise
		// allItems holds only remote items, if any.
		if (this.hostsMap.containsKey(this.currentHost)) {
			// Acts as a set of names from the caller's exclude list only; exclusions that
			// setNodeProperties added to excludedModules are not in it.
			HashMap<String, String> toExcludes = new HashMap<String, String>();

			for (String excludes : excludeList) {
				toExcludes.put(excludes, excludes);

				logger.log(HdpLogger.FINEST, "prepareProject",
						"exclude  excluded module: " + excludes);
			}

			// Demo mode shows two fixed items, the Hadoop deploy weighted 800 and a final step
			// weighted 100, instead of one item per module.
			if (this.demo) {
				IHdpProgressMonitorItem item = IHdpCommon.API
						.createProgressMonitorItem(
								buildLabel("deploy", HdpEngineConstants.HADOOP), "deploy "
										+ this.currentHost + " "
										+ HdpEngineConstants.HADOOP.toUpperCase(), 800);

				allItems.add(item);

				item = IHdpCommon.API.createProgressMonitorItem(
						"Building hdp_deploy_demo ", "deploy "
								+ this.currentHost + " final", 100);

				allItems.add(item);
			} else {

				IHdpRuntimeDeployConfiguration config = deployConfigs[0];

				// One item per module not in the caller's exclude list, labelled by buildLabel; a
				// module "m" gets the label "Building hdp_deploy_m ".
				for (IHdpRuntimeDeployModule sub : config.getDeployMouldes()) {
					String moduleName = sub.getModuleName();
					if (!toExcludes.containsKey(moduleName)) {
						IHdpProgressMonitorItem item = IHdpCommon.API
								.createProgressMonitorItem(buildLabel(
										"deploy", moduleName), "deploy "
										+ this.currentHost + " "
										+ moduleName.toUpperCase(), 100);

						allItems.add(item);
					}
				}

				IHdpProgressMonitorItem item = IHdpCommon.API
						.createProgressMonitorItem("Building hdp_deploy ",
								"deploy " + this.currentHost + " final", 100);

				allItems.add(item);

				// Make items exist only for modules with a make script; the id
				// "make_<host>_<module>" matches the monitorLine call in makeModules.
				for (IHdpRuntimeDeployModule sub : config.getDeployMouldes()) {
					String moduleName = sub.getModuleName();
					if (hasMakeScript(moduleName)) {
						item = IHdpCommon
								.API
								.createProgressMonitorItem(
										"make_" + this.currentHost + "_"
												+ moduleName,
										"Make " + moduleName.toUpperCase()
												+ " on " + this.currentHost, 100);

						allItems.add(item);
					}
				}

			}

		}

		// Fetch and remote items appear only for a non-demo deployment with several deploy
		// configurations; a single configuration leaves remoteExcludes and remoteProperties empty.
		if ((!this.demo) && (this.deployConfigs.length > 1)) {
			IHdpProgressMonitorItem item = IHdpCommon.API
					.createProgressMonitorItem("Building hdp_fetch ", "fetch",
							100);

			allItems.add(item);

			// Each pass adds exactly one entry to both remoteExcludes and remoteProperties, which
			// keeps them indexed the same way as deployConfigs.
			for (int i = 0; i < this.deployConfigs.length; i++) {
				IHdpRuntimeDeployConfiguration config = deployConfigs[i];

				IHdpRuntimeDeployNode node = config.getRuntimeDeployNode();

				if (!node.isRemote()) {
					this.remoteExcludes.add(null);
					this.remoteProperties.add(null);
				} else {
					IHdpRuntimeDeployRemoteNode deployRemoteNode = (IHdpRuntimeDeployRemoteNode) node;

					String nodeHost = deployRemoteNode.getHost();

					if (this.hostsMap.containsKey(nodeHost)) {
						List<String> nodeExcludes = new ArrayList<String>();
						Map<String, String> nodeProperties = new HashMap<String, String>();

						nodeExcludes.addAll(excludeList);
						nodeProperties.putAll(variableList);

						// Drops the version property of any module the node does not deploy and
						// excludes that module; "hadoop.version" is always kept.
						boolean found = false;
						for (String key : variableList.keySet()) {
							found = false;
							if ((key.endsWith(".version"))
									&& (!key.equals("hadoop.version"))) {
								// The module name is the text before the first dot, so "m.version"
								// gives "m" and "a.b.version" gives "a".
								int index = key.indexOf(".");
								String moduleName = key.substring(0, index);
								IHdpRuntimeDeployModule[] modules = config
										.getDeployMouldes();
								found = false;
								for (IHdpRuntimeDeployModule module : modules) {
									if (module.getModuleName().equals(moduleName)) {
										found = true;
									}
								}
								// For example, with variable "m.version" and no module named "m"
								// in this node's configuration, "m.version" leaves nodeProperties
								// and "m" joins nodeExcludes.
								if (!found) {
									nodeProperties.remove(key);
									nodeExcludes.add(moduleName);
								}
							}

						}

						// Runs after the version pruning and adds the node's own deploy properties
						// and exclusions to the same collections.
						setNodeProperties(node, nodeProperties, nodeExcludes);

						this.remoteExcludes.add(nodeExcludes);
						this.remoteProperties.add(nodeProperties);
						// The label "Start deploy <host>" matches the monitorLine call that
						// fetchAndDeploy makes before it deploys to that host.
						item = IHdpCommon.API.createProgressMonitorItem(
								"Start deploy " + nodeHost,
								"prepare deploy to " + nodeHost, 100);

						allItems.add(item);

						// Unlike the local list, the remote list gets an item for every module of
						// the node, excluded ones included.
						for (IHdpRuntimeDeployModule module : config
								.getDeployMouldes()) {
							String moduleName = module.getModuleName();
							IHdpProgressMonitorItem item2 = IHdpCommon.API
									.createProgressMonitorItem(buildLabel(
											"deploy", moduleName), "deploy "
											+ nodeHost + " "
											+ moduleName.toUpperCase(), 100);

							allItems.add(item2);
						}
						item = IHdpCommon.API.createProgressMonitorItem(
								"Building hdp_deploy ", "deploy " + nodeHost
										+ " final", 100);

						allItems.add(item);
						for (IHdpRuntimeDeployModule sub : config
								.getDeployMouldes()) {
							String moduleName = sub.getModuleName();
							if (hasMakeScript(moduleName)) {
								item = IHdpCommon.API
										.createProgressMonitorItem(
												"make_" + nodeHost + "_"
														+ moduleName,
												"Make "
														+ moduleName
																.toUpperCase()
														+ " on " + nodeHost,
												100);
								allItems.add(item);
							}
						}
					} else {
						this.remoteExcludes.add(null);
						this.remoteProperties.add(null);
					}
				}
			}
		}

		// Hands the collected items to the monitor through replaceItems; the array is empty when
		// no host produced items.
		monitor.replaceItems(allItems
				.toArray(new IHdpProgressMonitorItem[allItems.size()]));

		// In demo mode the local deploy builds that read this list do not run.
		if (this.demo) {
			this.excludedModules = null;
		}

		IHdpRuntimeDeployConfiguration deployconfig = runtimeConfig
				.getRuntimeDeployConfigurations()[0];

		IHdpDeployNodeType dType = deployconfig.getDeployNodeType();

		// Samples are downloaded only when deploy/src/shdp_samples under the build directory is
		// missing or empty, so later runs reuse the extracted files.
		if (dType.hasSamples()) {
			File sampleBase = new File(this.setup.getBuildDirectory(), "deploy"
					+ File.separator + "src" + File.separator + "shdp_samples");

			try {
				// listFiles returns null when the directory does not exist, which is why both null
				// and existence are checked.
				File[] children = sampleBase.listFiles();

				if ((!sampleBase.exists()) || (children == null)
						|| (children.length == 0)) {
					logger.log(HdpLogger.FINEST,
							"prepareProject",
							"start retrieve samples to: "
									+ sampleBase.getAbsolutePath());
					if (!sampleBase.exists()) {
						sampleBase.mkdirs();
					}

					// The archive is downloaded, gunzipped into a tar, and untarred into
					// sampleBase; each intermediate file is deleted after it is used, leaving only
					// the extracted samples.
					File targzFile = new File(sampleBase, "shdp_samples.tar.gz");
					IHdpEngine.API.retrieveSampleFile(targzFile);
					File tarFile = new File(sampleBase, "shdp_samples.tar");
					FileUtil.ungzip(targzFile, tarFile);
					targzFile.delete();
					FileUtil.untar(tarFile, sampleBase);
					tarFile.delete();

					children = sampleBase.listFiles();
					logger.log(HdpLogger.FINEST, "prepareProject",
							"end retrieve samples: " + children.length);
				}
			} catch (Exception e) {
				// Any failure here, including runtime exceptions, becomes an HdpException; a null
				// message falls back to the exception class name.
				String errorMsg = e.getMessage();
				if (errorMsg == null) {
					errorMsg = e.getClass().getName();
				}

				logger.log(HdpLogger.SEVERE, "prepareProject",
						"Fail to retrieve zip file: shdp_samples.zip, "
								+ errorMsg, e);
				throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
						" Fail to retrieve zip file: shdp_samples.zip, "
								+ errorMsg, e));
			}

		}

		File base = this.setup.getBuildDirectory();
		MavenRuntime.getArchiveFile();
		// Every project-relative path in processModules and its helpers starts from this value.
		this.projectDir = MavenBuildRunner.toAbsolutePath(base);

		logger.log(HdpLogger.INFO, "prepareProject", "end");
	}

	@Override
	final void cleanUp(IHdpProgressMonitor monitor) throws HdpException {
		// Marks the "final" progress item registered in start before the base cleanup runs.
		monitor.monitorLine("final");
		if (this.buildRunner != null) {
			MavenBuildRunner.noOp();
		}
		super.cleanUp(monitor);
	}

	@Override
	final void processModules(final List<String> profiles,
			final Map<String, String> variableList,
			final List<String> excludeList, final IHdpProgressMonitor monitor)
			throws HdpException {
		logger.log(HdpLogger.INFO, "buildProject", "start");
		try {
			// Canonical paths: deployRtDir is the runtime location and destRtDir is
			// deploy/target/rt under the project directory.
			String deployRtDir = getDeployPath(this.runtimeConfig
					.getRuntimeLocationDirectory());
			String destRtDir = getDeployPath(new File(this.projectDir
					+ "/deploy/target/rt"));

			String localPath = deployRtDir;
			String localPath2 = localPath;

			// localPath2 is a Unix-style form for shell commands: the drive prefix goes,
			// backslashes become slashes, and "/local" is added; "C:\rt\x" becomes "/rt/x/local".
			// A colon at index 0 is kept.
			int index = localPath.indexOf(':');
			if (index > 0) {
				localPath2 = localPath2.substring(index + 1);
			}
			localPath2 = localPath2.replace('\\', '/');
			localPath2 = localPath2 + "/local";

			// The local server is force-stopped before its files are replaced, and only when the
			// current host was requested and the script exists; the exit code is only logged.
			if (this.hostsMap.containsKey(this.currentHost)) {

				String serverScript = deployRtDir + File.separator + "sbin"
						+ File.separator + "server.sh";
				if (!MavenBuildRunner.fileExists(serverScript)) {
					logger.log(HdpLogger.INFO, "buildInternalProject",
							"local server script does not exist: "
									+ serverScript);
				} else {
					logger.log(HdpLogger.INFO, "buildInternalProject",
							"Run local force script: " + serverScript
									+ " forcestop");
					int rc = this.buildRunner.execute(new String[] {
							serverScript, "forcestop" }, null, null);
					logger.log(HdpLogger.INFO, "buildInternalProject",
							"Force script exit code: " + rc);
				}

			}

			// Build output and errors are logged under the .deploy folder of the runtime location.
			File logBase = new File(
					this.runtimeConfig.getRuntimeLocationDirectory(), ".deploy");

			Writer outputWriter = null;
			Writer errorWriter = null;

			// Sized to deployConfigs so index i matches configuration i; entries stay null for
			// nodes that get no remote engine.
			RemoteEngine[] remoteEngines = new RemoteEngine[this.deployConfigs.length];
			String[] remoteRoots = new String[this.deployConfigs.length];

			// set only when every deployment step completed without an exception
			boolean successful = false;
			try {
				try {
					outputWriter = HdpEngineFactory.createLogWriter(logBase,
							"output.log", false);
					errorWriter = HdpEngineFactory.createLogWriter(logBase,
							"error.log", true);

					File buildBase = new File(
							this.runtimeConfig.getRuntimeLocationDirectory(),
							".tmp");
					if (!buildBase.exists()) {
						buildBase.mkdirs();
					}

					// In demo mode no remote engine is created, so every remote loop below does
					// nothing.
					if (!this.demo) {
						initRemoteProcessors(remoteEngines, remoteRoots,
								buildBase, outputWriter, errorWriter);
					}

					// Moves the local runtime folder to "<local>.org" as a backup; a non-zero
					// return means the folder is locked and stops the deployment.
					boolean exists = this.hostsMap.containsKey(this.currentHost)
							&& new File(deployRtDir, "local").exists();
					if (exists) {
						String[] command = { "mv", "-f", localPath2,
								localPath2 + ".org" };
						int i = this.buildRunner.execute(command, outputWriter,
								errorWriter);

						logger.log(
								HdpLogger.INFO,
								"buildInternalProject",
								"Run: mv -f " + localPath2 + " " + localPath2
										+ ".org, return " + i);
						if (i != 0) {
							logger.log(HdpLogger.SEVERE,
									"buildInternalProject", "Directory : "
											+ deployRtDir + File.separator
											+ "local is locked");
							throw new HdpException(new HdpStatus(
									HdpStatus.ERROR,
									0,
									"Directory : " + deployRtDir
											+ File.separator
											+ "local is locked", null));
						}
					}

					// For each remote engine, an existing remote root is moved to "<root>.org"; a
					// failing move aborts, while a missing root is only logged.
					for (RemoteEngine remoteEngine : remoteEngines) {
						if (remoteEngine != null) {
							String remoteRtDir = remoteEngine.getRootPath();
							String[] command = { "test", "-d", remoteRtDir };
							int i = remoteEngine.execute(command, outputWriter,
									errorWriter);

							if (i == 0) {
								command = new String[] { "mv", remoteRtDir,
										remoteRtDir + ".org" };
								i = remoteEngine.execute(command, outputWriter,
										errorWriter);
								logger.log(
										HdpLogger.INFO,
										"buildInternalProject",
										"Run on "
												+ remoteEngine.getRemoteHost()
												+ ": mv "
												+ remoteRtDir
												+ " "
												+ remoteRtDir
												+ ".org, return " + i);
								if (i != 0) {
									logger.log(HdpLogger.SEVERE,
											"buildInternalProject",
											"Directory : "
													+ remoteRtDir
													+ " is locked on "
													+ remoteEngine
															.getRemoteHost());

									throw new HdpException(
											new HdpStatus(
													HdpStatus.ERROR,
													0,
													"Directory : "
															+ remoteRtDir
															+ " is locked on "
															+ remoteEngine
																	.getRemoteHost(),
													null));
								}
							} else {
								logger.log(HdpLogger.FINEST,
										"buildInternalProject",
										"Run on "
												+ remoteEngine.getRemoteHost()
												+ ": test -d " + remoteRtDir
												+ ", return " + i);
							}
						}
					}

					String runtimeDirectory;
					if (!this.demo) {
						if (this.hostsMap.containsKey(this.currentHost)) {
							// Two passes: first the "clean" goal with no monitor and no excludes,
							// then the default goals with the monitor and excludedModules.
							deployLocal(null, deployRtDir, destRtDir,
									new String[] { "clean" }, profiles, null,
									this.properties, outputWriter, errorWriter);

							deployLocal(monitor, deployRtDir, destRtDir, null,
									profiles, this.excludedModules,
									this.properties, outputWriter, errorWriter);

							// After the build, the key script for the current host is written to
							// sbin/kerbero-init.sh in the local runtime; a write failure aborts
							// the deployment.
							String shFile = deployRtDir + File.separator
									+ "sbin" + File.separator
									+ "kerbero-init.sh";
							String scriptContent = buildKeyScript(this.currentHost);
							try {
								writeFile(new File(shFile), scriptContent);
							} catch (Exception e) {
								String errorMsg = e.getMessage();
								if (errorMsg == null) {
									errorMsg = e.getClass().getName();
								}

								logger.log(
										HdpLogger.SEVERE,
										"buildInternalProject",
										"Fail to write server init: " + errorMsg,
										e);

								throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
										"Fail to write server init: "
												+ errorMsg, e));
							}
							runtimeDirectory = deployRtDir;
							IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = this.deployConfigs[0];

							// Make scripts run only after the deploy build has filled the runtime
							// directory they work in.
							makeModules(this.buildRunner, deployConfig,
									outputWriter, errorWriter,
									runtimeDirectory, this.currentHost, monitor);
						}
						// Remote deployment runs even when the current host was not requested,
						// because it relies only on the remote engines.
						fetchAndDeploy(profiles, variableList, excludeList,
								monitor, deployRtDir, buildBase, outputWriter,
								errorWriter, remoteEngines, remoteRoots);
					}

					// Demo mode writes each runtime module's working version to
					// server/<module>/version; writeFile writes nothing for a null version.
					if (this.demo) {
						IHdpRuntimeModuleWorkingCopy[] runtimeModules = runtimeConfig
								.getRuntimeModulesWorkingCopy();
						for (IHdpRuntimeModuleWorkingCopy belongModule : runtimeModules) {
							String moduleName = belongModule.getName();

							String moduleVersionVar = belongModule
									.getWorkingVersion();

							File versionFile = new File(deployRtDir, "server"
									+ File.separator + moduleName
									+ File.separator + "version");

							writeFile(versionFile, moduleVersionVar);
						}
					}

					// The configuration is marked deployed only after every step has succeeded,
					// immediately before successful is set.
					this.runtimeConfig.setDeployed();
					successful = true;
				} catch (IOException re) {
					successful = false;
					logger.log(HdpLogger.SEVERE, "process", "end fail: "
							+ re.getMessage() + ", Fail: " + re.getMessage(), re);

					throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail: "
							+ re.getMessage(), re));
				} catch (HdpException tie) {
					successful = false;
					logger.log(HdpLogger.SEVERE, "process", "end fail: "
							+ tie.getMessage() + ", Fail: " + tie.getMessage(), tie);

					throw tie;
				}
			} finally {
				// The backup is resolved exactly once: deleted when the deployment succeeded,
				// restored otherwise. Any exception leaves successful false, so the backup is
				// restored.
				if (successful) {
					// On success the local backup is removed; with -f a missing backup does not
					// count as an error.
					String[] command = { "rm", "-r", "-f", localPath2 + ".org" };
					index = this.buildRunner.execute(command, outputWriter,
							errorWriter);
					logger.log(HdpLogger.INFO, "buildInternalProject",
							"Run: rm -r -f " + localPath2 + ".org, return "
									+ index);
				} else {
					// On failure the backup is moved back over the local folder.
					String[] command = { "mv", "-f", localPath2 + ".org",
							localPath2 };
					index = this.buildRunner.execute(command, outputWriter,
							errorWriter);
					logger.log(HdpLogger.INFO, "buildInternalProject",
							"Run: mv -f " + localPath2 + ".org " + localPath2
									+ ", return " + index);
				}

				// Each remote engine resolves its own backup the same way, using the remote root
				// path.
				for (RemoteEngine remoteEngine : remoteEngines) {
					if (remoteEngine != null) {
						String remoteRtDir = remoteEngine.getRootPath();

						if (successful) {
							int rc = remoteEngine.execute(new String[] { "rm",
									"-r", "-f", remoteRtDir + ".org" },
									outputWriter, errorWriter);

							logger.log(HdpLogger.INFO,
									"buildInternalProject",
									"Run on "
											+ remoteEngine.getRemoteHost()
											+ ": rm -r -f " + remoteRtDir
											+ ".org, return " + rc);
						} else {
							int rc = remoteEngine.execute(new String[] { "mv",
									"-f", remoteRtDir + ".org", remoteRtDir },
									outputWriter, errorWriter);

							logger.log(HdpLogger.INFO,
									"buildInternalProject",
									"Run on "
											+ remoteEngine.getRemoteHost()
											+ ": mv -f " + remoteRtDir
											+ ".org " + remoteRtDir
											+ ", return " + rc);
						}
					}

				}

				// Engines are closed only after the backup commands that run through them.
				for (RemoteEngine remoteEngine : remoteEngines) {
					if (remoteEngine != null) {
						remoteEngine.close();
					}
				}
				// The writers are closed last because the commands in this finally block still
				// write to them; close failures are only logged.
				try {
					if (outputWriter != null)
						outputWriter.close();
				} catch (Exception e) {
					logger.log(HdpLogger.SEVERE, "buildProject",
							"Fail to close output stream");
				}
				try {
					if (errorWriter != null)
						errorWriter.close();
				} catch (Exception e) {
					logger.log(HdpLogger.SEVERE, "buildProject",
							"Fail to close error stream");
				}
			}
		} catch (HdpException e) {
			// When the monitor recorded an error, that message replaces the exception's message
			// and the original is kept as the cause; otherwise the exception is rethrown
			// unchanged.
			String errorMsg = monitor.getFirstError();
			if (errorMsg == null) {
				logger.log(HdpLogger.FINEST, "buildProject", "errorMsg is null");
				throw e;
			}
			logger.log(HdpLogger.SEVERE, "buildProject", errorMsg, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, errorMsg, e));
		} catch (Throwable e) {
			logger.log(HdpLogger.SEVERE, "buildProject",
					"Error to build: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Error to build: "
					+ e.getMessage(), e));
		}
		logger.log(HdpLogger.INFO, "buildProject", "end");
	}

	/**
	 * For each remote deploy node whose host was requested, creates a RemoteEngine that uses
	 * "<deployPath>/.build" and "<deployPath>/local", uploads and extracts the Maven archive, and
	 * stores the engine and its returned root at the configuration's index. It then force-stops
	 * that node's server if the script exists; the exit code is only logged.
	 */
	private void initRemoteProcessors(RemoteEngine[] remoteEngines,
			String[] remoteRoots, File buildBase, Writer outputWriter,
			Writer errorWriter) throws HdpException {
		try {
			for (int i = 0; i < this.deployConfigs.length; i++) {
				IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = this.deployConfigs[i];

				IHdpRuntimeDeployNode node = deployConfig.getRuntimeDeployNode();
				if (node.isRemote()) {
					IHdpRuntimeDeployRemoteNodeWorkingCopy nodeCopy = (IHdpRuntimeDeployRemoteNodeWorkingCopy) node;

					String host = nodeCopy.getHost();
					if (this.hostsMap.containsKey(host)) {
						RemoteEngine remoteEngine = new RemoteEngine(
								buildBase, outputWriter, errorWriter,
								nodeCopy.getJDKWorkingPath(),
								nodeCopy.getRemoteMavenBuildToolPath(),
								nodeCopy.getRuntimeRemoteDeployPath()
										+ "/.build", nodeCopy
										.getRuntimeRemoteDeployPath() + "/local", nodeCopy
										.getHost(), nodeCopy.getRemotePort(),
								nodeCopy.getRemoteUser(), nodeCopy
										.getRemoteProfileScript());

						this.setup.getBuildDirectory();
						File remoteArchiveFile = MavenRuntime.getArchiveFile();
						// The root returned by uploadAndExtract is the base for every remote build
						// path in fetchAndDeploy.
						remoteRoots[i] = remoteEngine
								.uploadAndExtract(remoteArchiveFile);
						remoteEngines[i] = remoteEngine;

						String serverScript = nodeCopy
								.getRuntimeRemoteDeployPath()
								+ "/sbin/server.sh";
						if (!remoteEngine.fileExists(serverScript)) {
							logger.log(HdpLogger.INFO,
									"initRemoteProcessors",
									"remote host: " + host
											+ " server does not exist: "
											+ serverScript);
						} else {
							logger.log(HdpLogger.INFO,
									"initRemoteProcessors", "Run host: " + host
											+ " force script: " + serverScript
											+ " forcestop");
							int rc = remoteEngine.execute(new String[] {
									serverScript, "forcestop" }, null, null);
							logger.log(HdpLogger.INFO,
									"initRemoteProcessors", "Host: " + host
											+ " force script exit code: " + rc);
						}
					}
				}
			}
		} catch (IOException e) {
			logger.log(HdpLogger.SEVERE, "initRemoteProcessors", "end fail: "
					+ e.getMessage() + ", Fail: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail: " + e.getMessage(), e));
		}
	}

	/**
	 * Runs the local fetch build when there are several deploy configurations, and then deploys to
	 * each remote engine in configuration order. Each node goes through these steps: copy the
	 * upload, update clean and build, samples, deploy clean and build, key script, make scripts.
	 */
	private void fetchAndDeploy(List<String> includeList,
			Map<String, String> variableList, List<String> excludeList,
			IHdpProgressMonitor monitor, String deployRtDir, File buildBase,
			Writer outputWriter, Writer errorWriter,
			RemoteEngine[] remoteEngines, String[] remoteRoots)
			throws HdpException {
		try {
			List<String> fetchExcludes = new ArrayList<String>();
			String localUploadDir = this.projectDir + "/fetch/target/upload";
			// The fetch build writes to "<projectDir>/fetch/target/upload", which is copied to
			// each remote node below; like the local deploy it runs a "clean" pass first and then
			// an excluded pass with the monitor.
			if (this.deployConfigs.length > 1) {
				for (String excludes : excludeList) {
					fetchExcludes.add(excludes);
				}

				deployFetch(null, this.projectDir, localUploadDir, deployRtDir
						+ "/remote", new String[] { "clean" }, includeList,
						null, variableList, outputWriter, errorWriter);

				deployFetch(monitor, this.projectDir, localUploadDir, deployRtDir
						+ "/remote", null, includeList, fetchExcludes,
						variableList, outputWriter, errorWriter);
			}

			// The samples archive is downloaded once into buildBase and reused for every remote
			// node that needs samples.
			File targzFile = new File(buildBase, "shdp_samples.tar.gz");
			IHdpEngine.API.retrieveSampleFile(targzFile);

			for (int j = 0; j < this.deployConfigs.length; j++) {
				RemoteEngine remoteEngine = remoteEngines[j];
				String remoteRoot = remoteRoots[j];
				if (remoteEngine != null) {
					IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = this.deployConfigs[j];

					IHdpRuntimeDeployNode node = deployConfig.getRuntimeDeployNode();

					// remoteEngines[j] is non-null only for remote nodes, as set by
					// initRemoteProcessors, so this cast matches the node type.
					IHdpRuntimeDeployRemoteNodeWorkingCopy nodeCopy = (IHdpRuntimeDeployRemoteNodeWorkingCopy) node;

					String host = nodeCopy.getHost();

					String msg = "Start deploy " + host + "\n";

					outputWriter.write(msg);
					String toLabel = "Start deploy " + host;

					monitor.monitorLine(toLabel);

					// Per-node excludes and properties prepared in prepareProject for the same
					// index j.
					List<String> toExcludes = this.remoteExcludes.get(j);
					Map<String, String> nodeProperties = this.remoteProperties
							.get(j);

					String uploadBase = remoteRoot + "/fetch/target/upload";

					String remoteDestRtDir = nodeCopy
							.getRuntimeRemoteDeployPath();
					String destRtDir = remoteRoot + "/deploy/target/rt";

					String jdkHome = nodeCopy.getJDKWorkingPath();
					String version = nodeCopy.getJDKWorkingVersion();

					// The target is the parent of uploadBase, the input folder of the update
					// build.
					remoteEngine.copyDirectoryTo(localUploadDir, remoteRoot
							+ "/fetch/target");

					// Same two-pass pattern as the local builds: "clean" first with no monitor or
					// excludes, then the default goals with the node's excludes.
					updateBuild(remoteEngine, null, remoteRoot, uploadBase,
							new String[] { "clean" }, includeList, null,
							nodeProperties, outputWriter, errorWriter);

					updateBuild(remoteEngine, monitor, remoteRoot, uploadBase,
							null, includeList, toExcludes, nodeProperties,
							outputWriter, errorWriter);

					if (deployConfig.getDeployNodeType().hasSamples()) {
						remoteEngine.untarGzToRemote(targzFile, remoteRoot
								+ "/deploy/src/shdp_samples", outputWriter);
					}

					// Deploys from the remote project's deploy folder into the node's deploy path,
					// using the node's own JDK path and version.
					deployNode(remoteEngine, null, remoteRoot + "/deploy",
							remoteDestRtDir, destRtDir, jdkHome, version,
							new String[] { "clean" }, includeList, null,
							nodeProperties, outputWriter, errorWriter);

					deployNode(remoteEngine, monitor, remoteRoot + "/deploy",
							remoteDestRtDir, destRtDir, jdkHome, version, null,
							includeList, toExcludes, nodeProperties, outputWriter,
							errorWriter);

					String keyScript = buildKeyScript(host);
					File tmpKeyShellFile = new File(buildBase,
							"kerbero-init.sh");
					// The writer is set to null after the explicit close so the finally block does
					// not close it a second time; the temp file is deleted whether or not the copy
					// succeeds.
					FileWriter keyShellWriter = null;
					try {
						keyShellWriter = new FileWriter(tmpKeyShellFile);
						keyShellWriter.write(keyScript);
						keyShellWriter.close();
						keyShellWriter = null;

						remoteEngine.copyFileTo(tmpKeyShellFile, remoteDestRtDir
								+ "/sbin");
					} finally {
						try {
							if (keyShellWriter != null)
								keyShellWriter.close();
						} catch (Exception e) {
							logger.log(HdpLogger.SEVERE,
									"buildInternalProject",
									"Fail to close temp file, " + e.getMessage(), e);
						}

						tmpKeyShellFile.delete();
					}

					// Make scripts run on the remote node using the node's deploy path as the base
					// directory.
					makeModules(remoteEngine, deployConfig, outputWriter,
							errorWriter, remoteDestRtDir, host, monitor);
				}
			}
		} catch (Exception re) {
			logger.log(HdpLogger.SEVERE, "process", "end fail: " + re.getMessage()
					+ ", Fail: " + re.getMessage(), re);

			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail: " + re.getMessage(),
					re));
		}
	}

	/**
	 * For example, ("deploy", "m") gives "Building hdp_deploy_m "; the trailing space is part of
	 * the label.
	 */
	private static String buildLabel(String type, String label) {
		return "Building hdp_" + type + "_" + label + " ";
	}

	/**
	 * Resolves the canonical path; a failure becomes an HdpException whose message falls back to
	 * the exception class name when the message is null.
	 */
	private static String getDeployPath(File file) throws HdpException {
		try {
			return file.getCanonicalPath();
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			if (errorMsg == null) {
				errorMsg = e.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "getDeployPath",
					"Fail to get deploy path: " + errorMsg, e);

			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					"Fail to get deploy path: " + errorMsg, e));
		}
	}

	/**
	 * Runs the fetch project locally with upload_dir and deploy_remote_dir added to a copy of
	 * variables, so the caller's map is not changed.
	 */
	private void deployFetch(IHdpProgressMonitor monitor, String projectDir,
			String uploadDir, String deployDestDir, String[] goals,
			List<String> includeList, List<String> excludeList,
			Map<String, String> variables, Writer outputWriter,
			Writer errorWriter) throws HdpException {
		String buildDir = projectDir + "/fetch";
		logger.log(HdpLogger.INFO, "deploy", "deploy " + arrayToString(goals)
				+ " build Directory: " + buildDir);

		HashMap<String, String> m = new HashMap<String, String>();
		m.putAll(variables);

		m.put("upload_dir", uploadDir);

		logger.log(HdpLogger.INFO, "fetch", "set upload_dir=" + uploadDir);

		m.put("deploy_remote_dir", deployDestDir);

		this.buildRunner.run(buildDir, goals, includeList, excludeList, m,
				outputWriter, errorWriter, monitor);

		logger.log(HdpLogger.INFO, "deploy", "deploy build end");
	}

	/**
	 * Runs the update project on the remote engine under remoteRoot, adding update_input_dir to a
	 * copy of variables.
	 */
	private void updateBuild(RemoteEngine engine, IHdpProgressMonitor monitor,
			String remoteRoot, String uploadBase, String[] goals,
			List<String> includeList, List<String> excludeList,
			Map<String, String> variables, Writer outputWriter,
			Writer errorWriter) throws HdpException {
		String buildDir = remoteRoot + "/update";
		logger.log(HdpLogger.INFO, "update", "update " + arrayToString(goals)
				+ " build Directory: " + buildDir);

		HashMap<String, String> m = new HashMap<String, String>();
		m.putAll(variables);

		m.put("update_input_dir", uploadBase);

		logger.log(HdpLogger.INFO, "update", "set update_input_dir="
				+ uploadBase);

		engine.run(buildDir, goals, includeList, excludeList, m, outputWriter,
				errorWriter, monitor);

		logger.log(HdpLogger.INFO, "update", "update build end");
	}

	/**
	 * Runs the local deploy project with the local JDK's canonical path and version, plus
	 * deploy_rt_dir and dest_rt_dir, added to a copy of variables; these keys override any
	 * same-named caller entries.
	 */
	private void deployLocal(IHdpProgressMonitor monitor, String localDestRtDir,
			String destRtDir, String[] goals, List<String> includeList,
			List<String> excludeList, Map<String, String> variables,
			Writer outputWriter, Writer errorWriter) throws HdpException {
		String buildDir = this.projectDir + "/deploy";
		logger.log(HdpLogger.INFO, "deploy", "deploy " + arrayToString(goals)
				+ " build Directory: " + buildDir);

		String jdkHomeVersion = this.runtimeConfig.getJDKLocalWorkingVersion();

		File jdkHomeFile = this.runtimeConfig.getJDKLocalWorkingDir();

		String errorMsg;
		String jdkHomePath;
		try {
			jdkHomePath = jdkHomeFile.getCanonicalPath();
		} catch (Exception ex2) {
			errorMsg = ex2.getMessage();
			if (errorMsg == null) {
				errorMsg = ex2.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "deploy",
					"Fail to get deploy path: " + errorMsg, ex2);

			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					"Fail to get deploy path: " + errorMsg, ex2));
		}

		HashMap<String, String> m = new HashMap<String, String>();
		m.putAll(variables);
		m.put("jdk.home", jdkHomePath);

		m.put("jdk.version", jdkHomeVersion);
		m.put("deploy_rt_dir", localDestRtDir);
		m.put("dest_rt_dir", destRtDir);
		logger.log(HdpLogger.INFO, "deploy", "set jdk.home=" + jdkHomePath);

		logger.log(HdpLogger.INFO, "deploy", "set jdk.version="
				+ jdkHomeVersion);

		logger.log(HdpLogger.INFO, "deploy", "set deploy_rt_dir="
				+ localDestRtDir);

		logger.log(HdpLogger.INFO, "deploy", "set dest_rt_dir=" + destRtDir);

		logger.log(HdpLogger.INFO, "deploy", "deploy build Directory: "
				+ buildDir);

		this.buildRunner.run(buildDir, goals, includeList, excludeList, m,
				outputWriter, errorWriter, monitor);

		logger.log(HdpLogger.INFO, "deploy", "deploy build end");
	}

	/**
	 * Sets the same four keys as deployLocal, but takes the JDK path as given and runs on
	 * whichever executor the caller passes.
	 */
	private void deployNode(CommandExecutor engine,
			IHdpProgressMonitor monitor, String buildDir,
			String localDestRtDir, String destRtDir, String jdkHome,
			String jdkHomeVersion, String[] goals, List<String> includeList,
			List<String> excludeList, Map<String, String> variables,
			Writer outputWriter, Writer errorWriter) throws HdpException {
		logger.log(HdpLogger.INFO, "deploy", "deploy " + arrayToString(goals)
				+ " build Directory: " + buildDir);

		HashMap<String, String> m = new HashMap<String, String>();
		m.putAll(variables);

		m.put("jdk.home", jdkHome);

		m.put("jdk.version", jdkHomeVersion);
		m.put("deploy_rt_dir", localDestRtDir);
		m.put("dest_rt_dir", destRtDir);
		logger.log(HdpLogger.INFO, "deploy", "set jdk.home=" + jdkHome);

		logger.log(HdpLogger.INFO, "deploy", "set jdk.version="
				+ jdkHomeVersion);

		logger.log(HdpLogger.INFO, "deploy", "set deploy_rt_dir="
				+ localDestRtDir);

		logger.log(HdpLogger.INFO, "deploy", "set dest_rt_dir=" + destRtDir);

		engine.run(buildDir, goals, includeList, excludeList, m, outputWriter,
				errorWriter, monitor);

		logger.log(HdpLogger.INFO, "deploy", "deploy build end");
	}

	/**
	 * For each module of the configuration that has a make script, marks its progress item and
	 * runs "bash <baseDir>/.build/deploy/src/main/build_bin/<module>_deploy.sh
	 * <baseDir>/local/<module> <version>". A non-zero exit aborts, and the failure is wrapped
	 * again with "Fail to make".
	 */
	private void makeModules(CommandExecutor commandExecutor,
			IHdpRuntimeDeployConfigurationWorkingCopy deployConfig,
			Writer outputWriter, Writer errorWriter, String baseDir,
			String host, IHdpProgressMonitor monitor) throws HdpException,
			IOException {
		for (IHdpRuntimeDeployModuleWorkingCopy module : deployConfig
				.getDeployMouldesWorkingCopy()) {
			String moduleName = module.getModuleName();
			// hasMakeScript always checks the local runtime directory, even when the executor is
			// remote.
			if (hasMakeScript(moduleName)) {
				monitor.monitorLine("make_" + host + "_" + moduleName);

				String workingVersion = module.getRuntimeModuleWorkingCopy()
						.getWorkingVersion();

				// Both streams wrap the log writer together with shellLogWriter, which is passed
				// to each script run.
				Writer outStream = HdpEngineFactory
						.createConsoleShellOutputWriter(outputWriter,
								this.shellLogWriter);

				Writer errorStream = HdpEngineFactory
						.createConsoleShellOutputWriter(errorWriter,
								this.shellLogWriter);

				Writer outputStream = outStream;
				String commandName = moduleName;
				String commandVersion = workingVersion;
				String baseDir2 = baseDir;
				CommandExecutor commandExecutor2 = commandExecutor;
				logger.log(HdpLogger.FINEST, "moduleMake", "start with "
						+ commandName);
				try {
					String commandHome = baseDir2 + "/local/" + commandName;

					String command = baseDir2
							+ "/.build/deploy/src/main/build_bin/"
							+ commandName + "_deploy.sh";

					int rc = commandExecutor2.execute(new String[] { "bash",
							command, commandHome, commandVersion },
							outputStream, errorStream);
					if (rc != 0) {
						logger.log(HdpLogger.SEVERE, "moduleMake",
								"Execute make script for "
										+ commandName.toUpperCase()
										+ " exit code: " + rc);
						throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
								"Execute make script for "
										+ commandName.toUpperCase()
										+ " exit code: " + rc, null));
					}
				} catch (HdpException e) {
					logger.log(HdpLogger.SEVERE, "moduleMake", "Fail to make: "
							+ commandName + ", " + e.getMessage(), e);

					throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
							"Fail to make: " + commandName + ", "
									+ e.getMessage(), e));
				} finally {
					logger.log(HdpLogger.FINEST, "moduleMake", "end");
				}
			}
		}
	}

	/**
	 * True when "<runtime location>/.build/deploy/src/main/build_bin/<module>_deploy.sh" exists on
	 * the local file system.
	 */
	private boolean hasMakeScript(String moduleName) {
		String makeScript = this.runtimeConfig.getRuntimeLocationDirectory()
				.getAbsolutePath()
				+ "/.build/deploy/src/main/build_bin/"
				+ moduleName
				+ "_deploy.sh";

		File base = new File(makeScript);

		return base.exists();
	}

	/**
	 * For each deploy configuration whose node isSame as the given node, sets "samples" and the
	 * per-module deploy properties, and adds exclusions to the given list in place. A runtime
	 * module with a working version that the node does not deploy is excluded; for example,
	 * runtime modules a and b with the node deploying only a add b.
	 */
	private void setNodeProperties(IHdpRuntimeDeployNode node,
			Map<String, String> properties, List<String> toExcludes) {
		IHdpRuntimeDeployConfigurationWorkingCopy[] deployConfigs = this.runtimeConfig
				.getRuntimeDeployConfigurationsWorkingCopy();
		for (IHdpRuntimeDeployConfigurationWorkingCopy deployConfig : deployConfigs) {
			if (deployConfig.getRuntimeDeployNode().isSame(node)) {
				properties.put("samples", Boolean.toString(deployConfig
						.getDeployNodeType().hasSamples()));

				HashMap<String, IHdpRuntimeModuleWorkingCopy> toExcludes2 = new HashMap<String, IHdpRuntimeModuleWorkingCopy>();
				for (IHdpRuntimeModuleWorkingCopy runtimemoduleWorkingCopy : this.runtimeConfig
						.getRuntimeModulesWorkingCopy()) {
					String version = runtimemoduleWorkingCopy
							.getWorkingVersion();
					if (version != null) {
						toExcludes2.put(runtimemoduleWorkingCopy.getName(),
								runtimemoduleWorkingCopy);
					}
				}

				// Names already excluded are taken out here so they are not added to the list a
				// second time at the end.
				for (String module : toExcludes) {
					if (toExcludes2.containsKey(module)) {
						toExcludes2.remove(module);
					}
				}

				for (IHdpRuntimeDeployModuleWorkingCopy module : deployConfig
						.getDeployMouldesWorkingCopy()) {
					IHdpDeployType deployType = module.getWorkingDeployType();
					String moduleName = module.getModuleName();
					toExcludes2.remove(moduleName);

					// A deployed module with no deploy type is excluded; one with a type gets
					// "<module>.deploy" set to the type's code.
					if (deployType == null) {
						toExcludes.add(moduleName);
						logger.log(HdpLogger.INFO, "setNodeProperties",
								"deployType is null, add exclude:" + moduleName);
					} else {
						String code = deployType.getCode();
						properties.put(moduleName + ".deploy", code);
						logger.log(HdpLogger.INFO, "setNodeProperties",
								moduleName + ".deploy=" + code);

						// "<module>.server" is written only as "true"; non-server modules get no
						// such key.
						if (deployType.isServer()) {
							properties.put(moduleName + ".server",
									Boolean.toString(deployType.isServer()));
							logger.log(
									HdpLogger.INFO,
									"setNodeProperties",
									moduleName
											+ ".server="
											+ Boolean.toString(deployType
													.isServer()));
						}
					}

				}

				toExcludes.addAll(toExcludes2.keySet());

				for (String toExclude : toExcludes) {
					logger.log(HdpLogger.INFO, "setNodeProperties", "exclude:"
							+ toExclude);
				}
			}
		}
	}

	/**
	 * null gives "(null)" and {"clean"} gives "[clean]"; used only in log messages.
	 */
	private static String arrayToString(String[] array) {
		if (array == null) {
			return "(null)";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Null content writes nothing, although the path is still logged; missing parent folders are
	 * created, and close failures are ignored.
	 */
	private static void writeFile(File file, String scriptContent)
			throws IOException {
		logger.log(HdpLogger.INFO, "writeFile",
				"write file: " + file.getAbsolutePath());

		if (scriptContent == null) {
			return;
		}

		File dir = file.getParentFile();
		if ((!dir.exists()) && (!dir.mkdirs())) {
			logger.log(HdpLogger.INFO, "writeFile",
					"Fail to create directory: " + dir.getAbsolutePath());

			throw new IOException("Fail to create directory: "
					+ dir.getAbsolutePath());
		}

		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file);
			fileWriter.write(scriptContent);
		} catch (IOException e) {
			logger.log(HdpLogger.INFO, "writeFile",
					"Fail to write file, " + e.getMessage());
			throw e;
		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Builds a bash script that exports two distinguished names from the host and the license
	 * fields, in opposite orders: the key DN runs from CN to C with commas, and the SSL DN runs
	 * from C to CN with slashes. For fields h, u, g, t, s and k it produces "CN=h, OU=u, O=g, L=t,
	 * S=s, C=k" and "/C=k/ST=s/L=t/O=g/OU=u/CN=h".
	 */
	private String buildKeyScript(String host) {
		StringBuilder sb = new StringBuilder();

		IHdpLicense license = this.runtimeConfig.getLicense();

		String cn = host;
		String ou = license.getOrganization();
		String o = license.getCompany();
		String l = license.getCity();
		String s = license.getState();
		String c = license.getCountry();

		sb.append("#!/bin/bash\n");

		sb.append(
				"export HDP_KEY_DN=\"CN=" + cn + ", OU=" + ou + ", O=" + o
						+ ", L=" + l + ", S=" + s + ", C=" + c + "\"")
				.append("\n");

		sb.append(
				"export HDP_SSL_DN=\"/C=" + c + "/ST=" + s + "/L=" + l + "/O="
						+ o + "/OU=" + ou + "/CN=" + cn + "\"").append("\n");

		// the password is the keyPassword setting of env.properties, quoted for bash
		sb.append("export HDP_KEY_PASSWD=")
				.append(RuntimeInstaller.shellQuote(IHdpCommon.API.getEnvConfiguration().getKeyPassword())).append("\n");

		return sb.toString();
	}

}
