/*
 * Implements the engine API as a facade: most calls pass straight to the adapter API, the runtime,
 * shell and license factories, and the runtime, server and deploy-type helpers. The class keeps
 * some logic of its own: license-based feature gating, OS detection, a cached list of local host
 * names, subnet matching of host names, and probing a remote machine over SSH for installed JDKs.
 * The license is re-read from the shared environment configuration on every gating call, so a
 * license change takes effect at once. State held here is the host-name cache, the shell UI set by
 * its setter, and two helper instances used for the non-static helper calls.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpLicenseReader;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellUI;
import com.fentalio.hdp.eclipse.server.engine.impl.license.HdpLicenseFactory;
import com.fentalio.hdp.eclipse.server.engine.impl.runtime.HdpRuntimeFactory;
import com.fentalio.hdp.eclipse.server.engine.impl.shell.ShellFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Package-private, so instances are created only inside this package; every public method is an
 * interface method or a plain forwarder.
 */
class HdpEngineImpl implements IHdpEngine {

	/**
	 * One static logger is shared by all instances and tags messages with this class.
	 */
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(HdpEngineImpl.class);
	
	/**
	 * Cache for getLocalHostnames; it stays null until the first call and is never cleared, so
	 * later network changes are not picked up.
	 */
	private String[] localHostname;
	/**
	 * Instance helpers serve only the calls that need helper state; the other runtime and server
	 * calls use static methods of the same helper classes.
	 */
	private RuntimeFacade runtimeSupport = new RuntimeFacade();
	private ServerSetupHelper serverSupport = new ServerSetupHelper();
	/**
	 * Stays null until setHdpShellUI is called; getHdpShellUI returns whatever was last set.
	 */
	private IHdpShellUI shellUI;

	@Override
	public InputStream getResourceInputStream(String key) {
		// Any exception from the adapter is logged as a warning and turned into a null return, so
		// callers must check for null instead of catching.
		try {
			return IHdpAdapter.API.getResourceInputStream(key);
		} catch (Exception e) {
			final String method = "getResourceInputStream";
			logger.log(HdpLogger.WARNING, method,
					"Fail to get resource: " + e.getMessage(), e);
		}
		return null;
	}

	@Override
	public File getRuntimeRoot() {
		return IHdpAdapter.API.getRuntimeRoot();
	}

	@Override
	public File getMavenRepositoryDirectory() {
		return IHdpAdapter.API.getMavenRepositoryDirectory();
	}

	@Override
	public String getBundleVersion() {
		return IHdpAdapter.API.getBundleVersion();
	}

	@Override
	public File getDefaultJVMHomeDirectory() {
		return IHdpAdapter.API.getDefaultJVMHomeDirectory();
	}

	/**
	 * Logs only whether a stream came back; a null from the adapter is passed on unchanged.
	 */
	public InputStream getRuntimeConfigurationInputStream() throws Exception {
		final String method = "getRuntimeConfigurationInputStream";
		logger.log(HdpLogger.FINEST, method,
				"start");
		InputStream is = IHdpAdapter.API.getRuntimeConfigurationInputStream();
		if (is != null)
			logger.log(HdpLogger.FINEST, method,
					"end return input stream");
		else
			logger.log(HdpLogger.FINEST, method,
					"end return null");
		return is;
	}

	/**
	 * The adapter lookup uses the module's name together with its installed version, so the same
	 * module at another version reads other properties.
	 */
	public InputStream getRuntimeModulePropertyInputStream(IHdpRuntimeModule module) throws IOException {
		String moduleName = module.getName();
		String version = module.getInstalledVersion();
		return IHdpAdapter.API.getRuntimeModulePropertyInputStream(
				moduleName, version);
	}

	/**
	 * Same name and version lookup as above, with the caller's default version passed on for the
	 * adapter to use.
	 */
	public InputStream getRuntimeModuleDefaultPropertyInputStream(
			IHdpRuntimeModule module, String defaultVersion) throws IOException {
		String moduleName = module.getName();
		String version = module.getInstalledVersion();
		return IHdpAdapter.API.getRuntimeModuleDefaultPropertyInputStream(
				moduleName, version, defaultVersion);
	}

	@Override
	public InputStream getImage(String name) throws IOException {
		return IHdpAdapter.API.getImage(name);
	}

	/**
	 * The demo flag is evaluated at call time from the current license, so the same file request
	 * can differ before and after a license is loaded.
	 */
	@Override
	public void retrieveMVNFile(File file) throws Exception {
		IHdpAdapter.API.retrieveMVNFile(file, isDemo());
	}
	
	@Override
	public void retrieveSampleFile(File file) throws Exception {
		IHdpAdapter.API.retrieveSampleFile(file, isDemo());
	}

	@Override
	public void retrieveToolJars(File file, boolean withSource)
			throws Exception {
		IHdpAdapter.API.retrieveToolJars(file, withSource);
	}

	@Override
	public void retrieveZipFile(String zipUrl, File outDir) throws IOException	 {
		IHdpAdapter.API.retrieveZipFile(zipUrl, outDir);
	}

	public Properties getDefaultEnvProperties() {
		return IHdpAdapter.API.getDefaultEnvProperties();
	}

	/**
	 * Builds overrides that force a feature off: each gated key is set to "false" only when the
	 * license denies it and is left out otherwise. For example, with a TRIAL license or no license
	 * both keys are "false"; with a type other than DEMO or TRIAL the result is empty.
	 */
	public Properties getForceEnvProperties() {
		Properties p = new Properties();
		if (!isPermitted("enableLog"))
			p.put("enableLog", "false");
		if (!isPermitted("keepMavenBuildDirectory"))
			p.put("keepMavenBuildDirectory", "false");
		return p;
	}

	@Override
	public boolean isWindow() {
		// The match is a case-insensitive substring test on the os.name system property, so
		// "Windows 10" gives true.
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0)
			return true;
		return false;
	}

	@Override
	public boolean isMacOSX() {
		// Same substring test as isWindow, looking for "mac".
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("mac") >= 0)
			return true;
		return false;		
	}
	
	/**
	 * The first call builds the list and caches it. The local host name comes first, then, for
	 * each IPv4 address, its host name followed by the address itself. The LinkedHashSet drops
	 * duplicates while keeping first-seen order.
	 */
	@Override
	public String[] getLocalHostnames() {
		if (localHostname != null)
			return localHostname;
		final String method = "getLocalHostname";
		logger.log(HdpLogger.FINEST, method,
				"start");
		LinkedHashSet<String> localHostnameSet = new LinkedHashSet<String>();
		try {
			localHostnameSet.add(InetAddress.getLocalHost().getHostName());
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface n = e.nextElement();
				Enumeration<InetAddress> ee = n.getInetAddresses();
				while (ee.hasMoreElements()) {
					InetAddress i = ee.nextElement();
					String address = i.getHostAddress();
					// only IPv4 addresses are collected
					String[] parts = address.split("\\.");
					// An IPv6 address such as "fe80::1" has no dots, so the split yields one part
					// and the address is skipped.
					if (parts.length != 4)
						continue;
					// The loopback address is recorded only as "localhost", not by its resolved
					// name or number.
					if (address.equals("127.0.0.1"))
						localHostnameSet.add("localhost");
					else {
						localHostnameSet.add(i.getHostName());
						localHostnameSet.add(address);
					}
				}
			}
		} catch (Exception e) {
			// If discovery fails partway, the names gathered so far are still cached and returned,
			// and the cache may even be empty.
			logger.log(HdpLogger.SEVERE, method,
					"Fail to get local host: " + e.getMessage(), e);
		}
		// Cached here, so all later calls return this same array.
		localHostname = localHostnameSet.toArray(new String[localHostnameSet.size()]);
		logger.log(HdpLogger.FINEST, method,
				"end: " + localHostname.length);
		return localHostname;
	}
	
	@Override
	public String getSameMaskHostname(String hostname, String[] choices) {
		String[] parts = hostname.split("\\.");
		// prefix made of the first three parts of a four-part address
		String prefix = "";
		if (parts.length == 4) {
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i];
				try {
					int n = Integer.parseInt(p);
					String s = Integer.toString(n);
					if (!s.equals(p))
						break;
				} catch (Exception ex) {
				}
				// Only the first three parts form the prefix; the fourth is checked but never
				// appended.
				if (i < 3)
					prefix += p + ".";
			}
		}
		// An empty prefix would match every choice, so the first choice is returned directly.
		if (prefix.length() == 0)
			return choices[0];
		for (String c : choices) {
			if (c.startsWith(prefix))
				return c;
		}
		return choices[0];
	}

	@Override
	public IHdpShellUI getHdpShellUI() {
		return shellUI;
	}

	@Override
	public void setHdpShellUI(IHdpShellUI shellUI) {
		this.shellUI = shellUI;
	}

	public IHdpLicenseReader createHdpLicenseReader() {
		return HdpLicenseFactory.createHdpLicenseReader();
	}

	public IHdpLicense getDemoLicense() {
		return HdpLicenseFactory.demoLicense;
	}

	/**
	 * Each of the five named features is allowed for any license type except DEMO and TRIAL. A
	 * missing license, a null type or an unknown feature name is denied. Type comparison is exact
	 * and case-sensitive, so "demo" in lower case counts as a permitted type.
	 */
	@Override
	public boolean isPermitted(String feature) {
		IHdpLicense l = IHdpCommon.API.getEnvConfiguration().getHdpLicense();
		String type = null;
		if (l != null)
			type = l.getLicenseType();
		if (type == null)
			return false;
		if (feature.equals("enableLog")) {
			if (type.equals("DEMO") || type.equals("TRIAL"))
				return false;
			return true;
		}
		if (feature.equals("keepMavenBuildDirectory")) {
			if (type.equals("DEMO") || type.equals("TRIAL"))
				return false;
			return true;
		}
		if (feature.equals("remoteDeployNode")) {
			if (type.equals("DEMO") || type.equals("TRIAL"))
				return false;
			return true;
		}
		if (feature.equals("toolSourceCode")) {
			if (type.equals("DEMO") || type.equals("TRIAL"))
				return false;
			return true;
		}
		if (feature.equals("externalClusterServer")) {
			if (type.equals("DEMO") || type.equals("TRIAL"))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public boolean isDemo() {
		// A missing license or type counts as demo. TRIAL does not count as demo here, even though
		// isPermitted denies the gated features to it.
		IHdpLicense l = IHdpCommon.API.getEnvConfiguration().getHdpLicense();
		String type = null;
		if (l != null)
			type = l.getLicenseType();
		if (type == null)
			return true;
		if (type.equals("DEMO"))
			return true;
		return false;
	}

	@Override
	public boolean isCygwinDownloaded() {
		return HdpRuntimeFactory.isCygwinDownloaded();
	}

	@Override
	public Map<String, String[]> getCygwinUrls() throws HdpException {
		return HdpRuntimeFactory.getCygwinUrls();
	}

	@Override
	public boolean isCygwinRunning() {
		return HdpRuntimeFactory.isCygwinRunning();
	}

	@Override
	public boolean isCygwinDeployed() {
		// If the configured Cygwin home is null, java.io.File treats the child path alone as the
		// path, so the check falls back to a bin path relative to the working directory.
		String p = IHdpCommon.API.getEnvConfiguration().getCygwinHome();
		File bash = new File(p, "bin" + File.separator + "bash.exe");
		boolean exist = bash.exists();
		logger.log(HdpLogger.FINEST, "isCygwinDeployed", 
				"bash: " + bash.getAbsolutePath() + " exist: " + exist);
		return exist;
	}

	@Override
	public HdpStatus downloadCygwin(String packageUrl,
			String packages, IHdpRuntimeConfigurationWorkingCopy runtime,
			IHdpProgressMonitor monitor) throws HdpException {
		// Only the setup URL comes from the environment configuration; the package URL, package
		// list, runtime and monitor are passed through.
		String setupUrl = IHdpCommon.API.getEnvConfiguration().getCygwinSetupUrl();
		return HdpRuntimeFactory.downloadCygwin(setupUrl, packageUrl, packages,
				runtime, monitor);
	}

	@Override
	public HdpStatus deployCygwin(
			IHdpRuntimeConfigurationWorkingCopy runtime,
			String cygwinHome, IHdpProgressMonitor monitor) throws HdpException {
		return HdpRuntimeFactory.deployCygwin(runtime, cygwinHome, monitor);
	}

	@Override
	public ILocalShell createLocalShell(Writer output, Writer errOut) {
		return ShellFactory.createLocalShell(output, errOut);
	}

	@Override
	public ISshShell createSshShell(String hostname, int port,
			String username, String profileScript, Writer output, Writer errOut) {
		// The factory receives a fixed first argument ahead of the caller's connection settings
		// and output writers.
		return ShellFactory.createSshShell(".ssh_shdp", hostname, port, 
				username, profileScript, output, errOut);
	}

	/**
	 * Probes the remote JVM directory in four shell steps. First a find lists the directories
	 * directly under it. Then an ls keeps those that contain bin/java, and a second ls keeps those
	 * that also have lib/tools.jar. Last, java -version is run in each survivor. Trace: find
	 * prints "/opt/jvm/jdk8" and "/opt/jvm/jre8"; both have bin/java but only jdk8 has tools.jar;
	 * its first version line holds "1.8.0_202" in quotes, which becomes the version. The shell is
	 * opened here and closed in the finally block.
	 */
	@Override
	public IHdpJDKInfo[] getRemoteJDKInfos(ISshShell shell) {
		StringWriter output = new StringWriter();
		StringWriter stderr = new StringWriter();
		try {
			// The trailing slash makes the later startsWith checks match only paths inside this
			// directory, and lets the "*" glob select its entries.
			String externalPath = IHdpCommon.API.getEnvConfiguration().getRemoteJvmPath() + "/";
			shell.open();
			// list the directories directly under the remote JVM path
			String[] cmd = new String[5];
			cmd[0] = externalPath+"*";
			cmd[1] = "-maxdepth";
			cmd[2] = "0";
			cmd[3] = "-type";
			cmd[4] = "d";
			shell.command(output, "find", new ShellOptions(cmd));
			String msg = output.toString();
			logger.log(HdpLogger.FINEST, "getRemoteJDKInfos",
					"get external JDK Name message: " + msg);
			// Dropping the one final newline makes output that is just a newline count as empty at
			// the next check.
			if (msg.endsWith("\n"))
				msg = msg.substring(0, msg.length()-1);
			// No subdirectories means no JDKs; the finally block still closes the shell.
			if (msg.length() == 0)
				return new IHdpJDKInfo[0];
			String[] lines = msg.split("\n");
			// One ls call covers every candidate: ls prints the paths that exist and reports the
			// missing ones on stderr.
			cmd = new String[lines.length + 1];
			cmd[0] = "ls";
			for (int i = 0; i < lines.length; i++)
				cmd[i+1] = lines[i] + "/bin/java";
			output = new StringWriter();
			// The exit code is only logged, because ls can fail for some paths while still
			// printing the ones that exist.
			int rcode = shell.execute(cmd, output, stderr);
			msg = output.toString();
			logger.log(HdpLogger.FINEST, "getRemoteJDKInfos",
					"get valid Java Home, exit code: " + rcode + ", messages: " + msg);
			if (msg.endsWith("\n"))
				msg = msg.substring(0, msg.length()-1);
			lines = msg.split("\n");
			ArrayList<String> cmdList = new ArrayList<String>();
			cmdList.add("ls");
			for (String line : lines) {
				// Only full paths under the JVM directory that end in /bin/java are kept, so any
				// other text in the output is ignored.
				if (!line.startsWith(externalPath) || !line.endsWith("/bin/java"))
					continue;
				int offset = line.lastIndexOf("/bin/java");
				// The java path is cut back to its home directory, and tools.jar is checked next
				// to tell a JDK from a runtime that lacks it.
				String s = line.substring(0, offset) + "/lib/tools.jar";
				cmdList.add(s);
			}
			output = new StringWriter();
			rcode = shell.execute(cmdList.toArray(new String[cmdList.size()]), output, stderr);
			msg = output.toString();
			logger.log(HdpLogger.FINEST, "getRemoteJDKInfos",
					"get valid JDK Home, exit code: " + rcode + ", messages: " + msg);
			if (msg.endsWith("\n"))
				msg = msg.substring(0, msg.length()-1);
			lines = msg.split("\n");
			List<IHdpJDKInfo> result = new ArrayList<IHdpJDKInfo>();
			for (String line : lines) {
				// Same filtering as for bin/java; what survives is the set of homes that have both
				// bin/java and lib/tools.jar.
				if (!line.startsWith(externalPath) || !line.endsWith("/lib/tools.jar"))
					continue;
				String jdkPath = line.substring(0, line.lastIndexOf("/lib/tools.jar"));
				try {
					output = new StringWriter();
					cmd = new String[] {jdkPath + "/bin/java", "-version" };
					// One writer takes both streams because java -version prints its banner on
					// stderr.
					rcode = shell.execute(cmd, output, output);
					msg = output.toString();
					// A nonzero exit skips only this home; the loop goes on with the rest.
					if (rcode != 0) {
						logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
								"Fail to check java version at: " + jdkPath + " with exit code: " + rcode +
								", rmessage:" + msg);
						continue;
					}
					String[] ss = msg.split("\n");
					String l = ss[0];
					// Only the first output line is checked, and it must contain "version" before
					// any quote parsing.
					if (!l.contains("version")) {
						logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
								"Fail to valid JDK version: " + msg);
						continue;
					}
					logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
							"get to valid JDK version line: " + l);
					// the version is the text between the first pair of quotes
					int startQuoteOffset = l.indexOf("\"");
					// If the line has no quote, both offsets end up at -1 and substring(0, -1)
					// throws; the catch below logs that and skips this home.
					int endQuoteOffset = l.indexOf("\"", (startQuoteOffset + 1));
					String v = l.substring(startQuoteOffset + 1, endQuoteOffset);
					if (v.length() > 0) {
						logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
								"get to valid JDK version: " + v + ", path: " + jdkPath);
						// The home path is passed as both of the first two arguments.
						result.add(IHdpCommon.API.createJDKInfo(jdkPath, jdkPath, v));
					}
				} catch (Throwable e) {
					logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
							"Fail to check java version at: " + jdkPath + ", " + e.getMessage(), e);
				}
			}
			return result.toArray(new IHdpJDKInfo[result.size()]);
		} catch (Throwable e) {
			logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
					"Fail to get external JDK Name message: " + output.toString() + "\n" + stderr.toString());
			logger.log(HdpLogger.SEVERE, "getRemoteJDKInfos",
					"Fail to get external JDK Name: " + e.getMessage(), e);
		} finally {
			// Close runs on success and failure alike; any exception from close is ignored so it
			// cannot replace the result.
			try {
				if (shell != null)
					shell.close();
			} catch (Exception e) {}
		}
		return new IHdpJDKInfo[0];
	}

	public void selectAllDeployTypes(
			IHdpRuntimeDeployConfigurationWorkingCopy deploy) {
		RuntimeFacade.applyDefaultDeployTypes(deploy);
	}

	public IHdpDeployNodeType getDeployNodeType(String code) {
		return DeployNodeTypeAdapter.findByCode(code);
	}

	public IHdpDeployNodeType getDefaultDeployNodeType() {
		return DeployNodeTypeAdapter.createDefault();
	}

	public IHdpDeployNodeType[] getDeployNodeTypes() {
		return DeployNodeTypeAdapter.getAll();
	}

	public IHdpDeployType getDeployType(String code) {
		return DeployTypeAdapter.findByCode(code);
	}

	/**
	 * Only modules that RuntimeFacade.isHadoop accepts are allowed in a demo runtime.
	 */
	@Override
	public boolean isAllowDemoRuntimeModule(String moduleName) {
		return RuntimeFacade.isHadoop(moduleName);
	}
	
	@Override
	public boolean hasInstallMakeModules(String[] moduleNames) {
		return IHdpAdapter.API.hasInstallMakeModules(moduleNames);
	}
	
	@Override
	public boolean hasDeployMakeModules(String[] moduleNames) {
		return IHdpAdapter.API.hasDeployMakeModules(moduleNames);
	}

	@Override
	public HdpStatus runtimeValidateModules(
			IHdpRuntimeConfigurationWorkingCopy adapter) throws HdpException {
		return RuntimeFacade.validateRuntimeModules(adapter);
	}

	@Override
	public String[] getRuntimeInstallPackageFileNames(
			Map<String, String> config,
			IHdpRuntimeModuleWorkingCopy module) throws HdpException {
		return RuntimeFacade.getInstallPackageFileNames(config, module);
	}

	@Override
	public boolean isRuntimeModuleInstalled(Map<String, String> config,
			IHdpRuntimeModuleWorkingCopy module) throws HdpException {
		return RuntimeFacade.isModuleInstalled(config, module);
	}

	@Override
	public HdpStatus runtimeInstallPackageFiles(
			IHdpRuntimeConfigurationWorkingCopy adapter,
			Map<String, String> config, IHdpRuntimeModuleWorkingCopy module,
			String[] cmdVersion, File[] cmd, IHdpProgressMonitor monitor) throws HdpException {
		return RuntimeFacade.installPackageFiles(adapter, config, module, 
				cmdVersion, cmd, monitor);
	}
	
	@Override
	public String[] retrieveRuntimeInstallPackageFiles(Map<String, String> config,
			IHdpRuntimeModuleWorkingCopy module, File tmpDirectory) throws HdpException {
		return RuntimeFacade.retrieveInstallPackageFiles(config, module, tmpDirectory);
	}

	@Override
	public HdpStatus installRuntime(String[] forceDownloadModules,
			IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpShellLogWriter appLog,
			IHdpProgressMonitor monitor) {
		return RuntimeFacade.installRuntime(forceDownloadModules, runtimeConfig, appLog, monitor);
	}

	@Override
	public HdpStatus installTool(
			IHdpRuntimeConfigurationWorkingCopy adapter,
			IHdpProgressMonitor monitor) {
		return RuntimeFacade.installTool(adapter, monitor);
	}

	@Override
	public HdpStatus deployRuntime(
			IHdpRuntimeConfigurationWorkingCopy adapter, String[] hosts, 
			IHdpShellLogWriter appLog, IHdpProgressMonitor monitor) {
		return RuntimeFacade.deployRuntime(adapter, hosts, appLog, monitor);
	}

	public Map<String, String> getRuntimeDeployProperties(
			IHdpRuntimeConfigurationWorkingCopy adapter) throws Exception {
		// Uses the instance helper instead of a static call on RuntimeFacade.
		return runtimeSupport.getRuntimeDeployProperties(adapter);
	}


	@Override
	public HdpStatus validateServer(
			IHdpServerConfigurationWorkingCopy adapter) {
		return ServerSetupHelper.validateServerSetup(adapter);
	}

	@Override
	public HdpStatus deployServer(boolean isForce, IHdpServerConfigurationWorkingCopy adapter, 
			IHdpProgressMonitor monitor) {
		return ServerSetupHelper.deployServer(isForce, adapter, monitor);
	}

	@Override
	public IHdpServerLaunch createHdpServerLaunch() {
		return ServerSetupHelper.createServerLaunch();
	}

	@Override
	public void launchShellCommandPrompt(IHdpServerConfiguration server, String cmd)
			throws Exception {
		ServerSetupHelper.launchShellCommandPrompt(server, cmd);					
	}

	public Map<String, String> getServerSetupProperties(
			IHdpServerConfigurationWorkingCopy adapter) throws Exception {
		// Server setup properties come from the server helper's getRuntimeDeployProperties with
		// the server working copy.
		return serverSupport.getRuntimeDeployProperties(adapter);
	}

	public Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> getHdpServerComponentMap(
			IHdpRuntimeConfiguration runtime) {
		return serverSupport.getHdpServerComponentConfigMap(runtime);
	}

	public Map<String, Integer> getDefaultServerComponentHosts(
			String cmdVersion, IHdpRuntimeService service, String[] hostnames) {
		// The counts come only from the service and the given host names; the cmdVersion argument
		// is not passed on.
		return ServerSetupHelper.countServerInstances(service, hostnames);
	}

	@Override
	public HdpStatus setupExternalCluster(
			IHdpServerConfigurationWorkingCopy adapter, String clusterName) {
		return serverSupport.setupExternalCluster(adapter, clusterName);
	}

	@Override
	public String[] getExternalClusterConfigFileNames() {
		return ServerSetupHelper.getExternalClusterConfigFileNames();
	}

	@Override
	public IHdpServerInfoItem[] loadExternalClusterConfigFile(
			IHdpServerConfigurationWorkingCopy adapter, String baseVersion) {
		return serverSupport.loadExternalClusterConfigFile(adapter, baseVersion);
	}

	@Override
	public IHdpServerInfoItem[] loadExternalClusterSetting(
			IHdpServerConfigurationWorkingCopy adapter) {
		return serverSupport.loadExternalClusterSetting(adapter);
	}

	@Override
	public void resetExternalClusterInitScript(
			IHdpServerConfigurationWorkingCopy adapter) {
		ServerSetupHelper.resetExternalClusterInitScript(adapter);
	}

	@Override
	public IHdpServerServiceBehaviour createServerServiceBehaviour(IHdpServerServiceInfo serviceInfo,
			IHdpServerBehaviour serverBehaviour, IHdpServerServiceBehaviour.Status status) {
		return ServerSetupHelper.createServiceBehaviour(serviceInfo, serverBehaviour, status);
	}

	@Override
	public Map<String, IHdpServerServiceBehaviour.Status> getServerServiceBehaviourProperties(IHdpServerConfiguration adapter,
			boolean isNew) throws Exception {
		return serverSupport.getServerServiceBehaviourProperties(adapter, isNew);
	}

	@Override
	public IHdpServerModuleWorkingCopy[] getKerberosServerModulesWorkingCopy(
			IHdpServerConfigurationWorkingCopy server) {
		return ServerSetupHelper.getKerberosModules(server);
	}

	@Override
	public void retrieveDatabaseModulesWorkingCopy(
			IHdpServerConfigurationWorkingCopy server,
			IHdpDatabase[] oldDatabases, IHdpDatabase[] newDatabases,
			List<IHdpServerModuleWorkingCopy> modulesToEnable,
			List<IHdpServerModuleWorkingCopy> modulesToDisable) {
		ServerSetupHelper.classifyDatabaseModules(server, oldDatabases, newDatabases, modulesToEnable, modulesToDisable);
	}

	public void serverPostSave(IHdpServerConfigurationWorkingCopy adapter, boolean isNew)
			throws Exception {
		// The workspace directory is taken from the adapter API at save time and passed to the
		// helper with the isNew flag.
		serverSupport.saveServerConfiguration(adapter, IHdpAdapter.API.getWorkspaceDir(), isNew);
	}

	@Override
	public String getShellTestPropertyContent(
			final IHdpServerConfigurationWorkingCopy server,
			final String host, final int port,
			final String user, final String profileScript,
			final String workingDir, final String userHome,
			final String cygwinPath, final String keytabPath, final Set<String> modules) throws Exception {
		return serverSupport.getShellTestPropertyContent(
				server, host, port,
				user, profileScript,
				workingDir, userHome,
				cygwinPath, keytabPath, modules);
	}

	@Override
	public IHdpProgressMonitorItem[] getServerActionMonitorItems(String action, String[] commands, String[][] commandLabels) {
		// The action, commands and their labels are passed unchanged to the helper, which builds
		// the monitor items.
		return ServerSetupHelper.createServerActionMonitorItems(action, commands, commandLabels);
	}

}
