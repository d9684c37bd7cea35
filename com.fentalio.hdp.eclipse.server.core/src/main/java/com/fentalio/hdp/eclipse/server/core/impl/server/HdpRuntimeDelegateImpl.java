/*
 * Backs one server runtime in an Eclipse IDE setup: it validates, installs and deploys a runtime
 * whose settings live in a lazily built configuration working copy, and it manages the runtime's
 * directory under the engine's runtime root. Nearly every method reads that one cached working
 * copy, and the engine facade does the real download, install, deploy and SSH work. Long jobs are
 * returned as IRunnableWithProgress objects that only start when the caller runs them, and each
 * reports its final status to an optional listener. validate() chains the individual checks in a
 * fixed order and stops at the first ERROR; the remote connection check caches its result until
 * setRuntimeSshConnectionChanged() clears it.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.core.HdpCoreUtil;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpRuntimeDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpRuntimeSetup;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;

import java.io.File;
import java.nio.file.Files;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Package-private delegate bound to one runtime, its working copy and its setup attribute store.
 * The state it keeps between calls is the lazily built configuration working copy and the cached
 * remote connection status.
 */
class HdpRuntimeDelegateImpl implements IHdpRuntimeDelegate {

	private static final transient HdpCoreLogger logger = new HdpCoreLogger(
			HdpRuntimeDelegateImpl.class);
	/**
	 * Parsed JDK version numbers keyed by the raw version string and shared by every instance.
	 * Only strings that parse are stored, so a bad string is parsed again on each call; the
	 * concurrent map lets several instances fill it at once.
	 */
	private static Map<String, Integer> versionCache = new ConcurrentHashMap<String, Integer>();

	/**
	 * Used to write a new location back to the runtime; it may be null, and then relocation only
	 * changes the path used locally.
	 */
	private IRuntimeWorkingCopy runtimeWorkingCopy;
	private IRuntime runtime;
	/**
	 * Attribute store that holds the chosen JVM install type id and install id.
	 */
	private IHdpRuntimeSetup runtimeSetup;
	/**
	 * Built on first use by getHdpRuntimeConfigurationWorkingCopy() and replaced by
	 * reloadDefaultVersionRuntimeConfiguration(); several methods read this field directly and so
	 * rely on it having been built already.
	 */
	private IHdpRuntimeConfigurationWorkingCopy configWorkingCopy;
	/**
	 * Last result of validateRemoteConnection(); while it is non-null that method returns it
	 * without opening any SSH session.
	 */
	private IStatus cachedStatus;

	/**
	 * Only stores its arguments; no configuration is built here, so a missing runtime location
	 * shows up later as a null working copy.
	 */
	public HdpRuntimeDelegateImpl(IRuntimeWorkingCopy workingCopy,
			IRuntime runtime, IHdpRuntimeSetup runtimeSetup) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", " runtime is not null : "
				+ (runtime != null));
		this.runtimeWorkingCopy = workingCopy;
		this.runtime = runtime;
		this.runtimeSetup = runtimeSetup;
	}

	@Override
	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration() {
		return getHdpRuntimeConfigurationWorkingCopy();
	}

	/**
	 * Builds the working copy on the first call with the isLatest flag false. If building fails or
	 * no location is known, the field stays null, null is returned, and the next call tries again.
	 */
	@Override
	public IHdpRuntimeConfigurationWorkingCopy getHdpRuntimeConfigurationWorkingCopy() {
		try {
			if (configWorkingCopy == null) {
				configWorkingCopy = createConfiguration(false);
				logger.log(HdpLogger.FINEST, "getHdpRuntimeConfigurationWorkingCopy",
						"_configure set");
			}
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE,
					"getHdpRuntimeConfigurationWorkingCopy",
					"Fail to create configuration", e);
		}

		return configWorkingCopy;
	}

	/**
	 * Reports read-only when no working copy exists (false), when the license has expired (true),
	 * or when any workspace server points at a runtime with the same name (true). A server whose
	 * runtime cannot be read is logged and skipped, so one broken server entry does not stop the
	 * search.
	 */
	@Override
	public boolean isReadOnly() {
		logger.log(HdpLogger.FINEST, "isReadOnly", "");

		IHdpRuntimeConfigurationWorkingCopy rtConfigWorkingCopy = getHdpRuntimeConfigurationWorkingCopy();
		if (rtConfigWorkingCopy == null)
			return false;

		if (rtConfigWorkingCopy.getLicense().isExpired())
			return true;

		IServer[] servers = ServerCore.getServers();
		if (servers != null) {
			// Without a runtime there is no name to match servers against, so the runtime counts
			// as editable.
			if (runtime == null)
				return false;

			String thisRuntimeName = runtime.getName();

			for (IServer server : servers) {
				try {
					if (thisRuntimeName.equals(server.getRuntime().getName())) {
						logger.log(HdpLogger.FINEST, "isReadOnly", "return true");
						return true;
					}
				} catch (Throwable e) {
					logger.log(HdpLogger.FINEST, "isReadOnly",
							"fail to read runtime", e);
				}
			}
		}
		logger.log(HdpLogger.FINEST, "isReadOnly", "return false");
		return false;
	}

	/**
	 * Passes the question to the working copy, so the working copy must already be built.
	 */
	@Override
	public boolean hasRuntimeDeployed() {
		IHdpRuntimeConfigurationWorkingCopy rtConfigWorkingCopy = getHdpRuntimeConfigurationWorkingCopy();
		return rtConfigWorkingCopy.hasRuntimeDeployed();
	}

	/**
	 * Returns null rather than an OK status when the license has not expired; validate() treats
	 * null as a pass.
	 */
	@Override
	public IStatus validateLicense() {
		IHdpRuntimeConfigurationWorkingCopy rtConfigWorkingCopy = getHdpRuntimeConfigurationWorkingCopy();
		if (rtConfigWorkingCopy.getLicense().isExpired()) {
			return new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpRuntime_errorLicenseExpired, null);
		}

		return null;
	}

	/**
	 * Unlike validateLicense(), the success case here is an explicit OK status, not null.
	 */
	@Override
	public IStatus validateCygwin() {
		IStatus status = null;
		if (IHdpEngine.API.isCygwinDeployed())
			status = Status.OK_STATUS;
		else {
			logger.log(HdpLogger.WARNING, "validateCygwin",
					"Cygwin does not deploy");
			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpRuntime_errorCygwinDeploy, null);
		}
		return status;
	}

	@Override
	public boolean isCygwinDownloaded() {
		return IHdpEngine.API.isCygwinDownloaded();
	}

	/**
	 * The working copy and the three string arguments are captured now, while the runnable does
	 * its work only when the caller runs it; later changes to those arguments have no effect on a
	 * runnable already made.
	 */
	@Override
	public IRunnableWithProgress createCygwinDeploy(String siteUrl,
			String packages, String cygwinHome, final boolean forceDownload,
			final HdpRunnableStatusListener listener) {
		final IHdpRuntimeConfigurationWorkingCopy config = getHdpRuntimeConfigurationWorkingCopy();

		final String dSite = siteUrl;
		final String dPackagesPath = packages;
		final String dDeployPath = cygwinHome;

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public final void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				IStatus status = null;
				try {
					// The download is skipped when Cygwin is already downloaded unless forceDownload is
					// set. In that case status stays null and the deploy step still runs.
					if (forceDownload || !IHdpEngine.API.isCygwinDownloaded()) {
						HdpRuntimeDelegateImpl.logger.log(HdpLogger.FINEST,
								"run", "download cygwin");

						IHdpProgressMonitor hdpMonitor = IHdpCommon.API
								.createProgressMonitor(new HdpMonitor(monitor),
										Messages.HdpEcoSystemInstall_TaskDownloadCygwin);

						HdpStatus hdpStatus = IHdpEngine.API
								.downloadCygwin(dSite, dPackagesPath, config,
										hdpMonitor);
						status = HdpCoreUtil.toStatus(hdpStatus);
					}

					// A failed download leaves a non-OK status, so the deploy is skipped and that
					// failure is what the listener receives.
					if (status == null || status.isOK()) {
						HdpRuntimeDelegateImpl.logger.log(HdpLogger.FINEST,
								"run", "deploy cygwin");

						IHdpProgressMonitor hdpMonitor = IHdpCommon.API
								.createProgressMonitor(new HdpMonitor(monitor),
										Messages.HdpEcoSystemInstall_TaskDeployCygwin);
						HdpStatus hdpStatus = IHdpEngine.API
								.deployCygwin(config, dDeployPath, hdpMonitor);
						status = HdpCoreUtil.toStatus(hdpStatus);
					}

				} catch (HdpException e) {
					HdpRuntimeDelegateImpl.logger.log(HdpLogger.SEVERE, "run",
							"deploy cygwin fail: " + e.getMessage(), e);
					status = HdpCoreUtil.toStatus(e.getStatus());
				}

				if (listener != null) {
					listener.onFinish(status);
				}
			}
		};

		return runnable;
	}

	/**
	 * Captures the working copy when the runnable is made; when run, it installs the tool through
	 * the engine and passes the converted status to the listener.
	 */
	@Override
	public IRunnableWithProgress createHdpToolInstall(
			final HdpRunnableStatusListener listener) {
		IHdpRuntimeConfigurationWorkingCopy configWorkingCopy = getHdpRuntimeConfigurationWorkingCopy();
		final IHdpRuntimeConfigurationWorkingCopy config = configWorkingCopy;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public final void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				IHdpProgressMonitor hdpMonitor = IHdpCommon.API
						.createProgressMonitor(new HdpMonitor(monitor),
								Messages.HdpEcoSystemInstall_TaskInstallTestTool);

				HdpStatus hdpStatus = IHdpEngine.API.installTool(config,
						hdpMonitor);
				IStatus status = HdpCoreUtil.toStatus(hdpStatus);

				if (listener != null) {
					listener.onFinish(status);
				}
			}
		};

		return runnable;
	}

	@Override
	public IStatus validateLocalJVM() {
		logger.log(HdpLogger.FINEST, "validateJVM", "start");

		IStatus status = null;

		// Must enter JDK path and check if it has tools.jar
		IHdpRuntimeModuleWorkingCopy[] modulesWorking = configWorkingCopy
				.getRuntimeModulesWorkingCopy();
		// With no runtime modules selected nothing needs a JDK, so the check passes without
		// looking at any path.
		if (modulesWorking.length == 0) {
			logger.log(HdpLogger.FINEST, "validateJVM",
					"No Modules select, it does not require JDK. return null");
			return null;
		}

		File localWorkingJDKHomeDir = configWorkingCopy.getJDKLocalWorkingDir();
		String jdkWorkingVersion = configWorkingCopy.getJDKLocalWorkingVersion();
		File localInstalledJDKHomeDir = configWorkingCopy
				.getJDKLocalInstalledDir();

		String jdkHomeWorkingPath = null;
		if (localWorkingJDKHomeDir != null) {
			jdkHomeWorkingPath = localWorkingJDKHomeDir.getAbsolutePath();
		}

		String jdkHomeInstalledPath = null;
		if (localInstalledJDKHomeDir != null) {
			jdkHomeInstalledPath = localInstalledJDKHomeDir.getAbsolutePath();
		}

		logger.log(HdpLogger.FINEST, "validateJVM", "jdkHomeWorkingPath: "
				+ jdkHomeWorkingPath + ", jdkWorkingVersion: "
				+ jdkWorkingVersion);

		// An empty path counts as unset, just like null.
		if (jdkHomeWorkingPath == null || jdkHomeWorkingPath.length() == 0) {
			logger.log(HdpLogger.WARNING, "valudateLocalJVM",
					"JDK Home does not set");
			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpRuntime_errorJDKHome, null);
			return status;
		}

		// Check JDK version
		String jdkRequiredVersion = configWorkingCopy.getJDKRequiredVersion();
		if (jdkRequiredVersion == null) {
			logger.log(
					HdpLogger.WARNING,
					"valudateLocalJVM",
					"Configuration file does not have required JDK Version");
			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpRuntime_errorRuntimeDownload, null);
			return status;
		} else {
			// Uses the numeric scheme of parseVersion, so an unparsable working version also fails
			// here; for example a working version of 1.6.0 (160) against a required 1.7.0 (170) is
			// rejected.
			if (!isVersionSatisfied(jdkWorkingVersion, jdkRequiredVersion)) {
				logger.log(
						HdpLogger.WARNING,
						"valudateLocalJVM",
						"The JRE version must be " + jdkRequiredVersion
								+ " or later, select version: "
								+ jdkWorkingVersion);
				status = new Status(
						IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core",
						0,
						NLS.bind(Messages.HdpRuntime_errorJREVersion,
								jdkRequiredVersion, jdkWorkingVersion), null);
				return status;
			}
		}

		// Validate JDK HomeDir

		File jdkHomeDir = new File(jdkHomeWorkingPath);
		if (!jdkHomeDir.exists()) {
			logger.log(HdpLogger.WARNING, "valudateLocalJVM",
					"Validation error: JDK Home directory does not exist: "
							+ jdkHomeWorkingPath);
			status = new Status(
					IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core",
					0,
					NLS.bind(Messages.HdpRuntime_errorJDKHomeDirectory,
							jdkHomeWorkingPath), null);
			return status;
		}

		// The JDK must have lib/tools.jar; a plain JRE home without it is rejected even when the
		// version is high enough.
		File jdkToolJarFile = new File(new File(jdkHomeWorkingPath, "lib"),
				"tools.jar");
		if (!jdkToolJarFile.exists()) {
			logger.log(HdpLogger.WARNING, "valudateLocalJVM",
					"Validation error: JDK does not have tools.jar: "
							+ jdkHomeWorkingPath);
			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0, NLS.bind(
							Messages.HdpRuntime_errorJDKTools,
							jdkHomeWorkingPath), null);
			return status;
		}

		// installed name compare
		if (jdkHomeInstalledPath != null) {
			if (!jdkHomeWorkingPath.equals(jdkHomeInstalledPath)) {
				logger.log(HdpLogger.WARNING, "valudateLocalJVM",
						"Validation error: The JDK Home has different path: "
								+ jdkHomeInstalledPath);
				status = new Status(IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core", 0,
						NLS.bind(Messages.HdpRuntime_errorJDKHomeDiff,
								jdkHomeInstalledPath), null);
				return status;
			}
		}

		logger.log(HdpLogger.FINEST, "validateJVM", "return null");
		return null;
	}

	/**
	 * Lists JDKs known to the workbench that would pass the version rule: the install directory
	 * exists, has lib/tools.jar, reports a Java version through IVMInstall2, and that version
	 * meets the required one. The LinkedHashMap keeps discovery order and keys by name, so once an
	 * install with a given name is listed, later installs with that name are skipped.
	 */
	@Override
	public IHdpJDKInfo[] getLocalJDKInfos() {
		String jreRequiredVersion = configWorkingCopy.getJDKRequiredVersion();
		IVMInstallType[] vmTypes = JavaRuntime.getVMInstallTypes();
		int size = vmTypes.length;
		Map<String, IHdpJDKInfo> map = new LinkedHashMap<String, IHdpJDKInfo>();
		for (int i = 0; i < size; i++) {
			IVMInstall[] installs = vmTypes[i].getVMInstalls();
			int length = installs.length;
			for (int j = 0; j < length; j++) {
				IVMInstall vmInstall = installs[j];
				File installDir = vmInstall.getInstallLocation();
				if (installDir != null && installDir.exists()) {
					File toolsFile = new File(new File(installDir, "lib"),
							"tools.jar");
					if (toolsFile.exists()) {
						String name = vmInstall.getName();
						if (!map.containsKey(name)
								&& vmInstall instanceof IVMInstall2) {
							IVMInstall2 vmInstall2 = (IVMInstall2) vmInstall;
							String javaVersion = vmInstall2.getJavaVersion();
							// Installs that do not report a version cannot be compared and are
							// left out.
							if (javaVersion == null)
								continue;

							if (isVersionSatisfied(javaVersion,
									jreRequiredVersion)) {
								IHdpJDKInfo jdkInfo = IHdpCommon.API
										.createJDKInfo(name,
												installDir.getAbsolutePath(),
												javaVersion);
								map.put(name, jdkInfo);
							}
						}
					}
				}
			}
		}
		// The result is a fresh array; an empty array means no JDK qualified.
		IHdpJDKInfo[] jdkInfos = map.values().toArray(
				new IHdpJDKInfo[map.size()]);
		return jdkInfos;
	}

	/**
	 * Lets the engine judge the module selection; an HdpException is turned into its own status so
	 * callers get a status instead of an exception.
	 */
	@Override
	public IStatus validateRuntimeModules() {
		try {
			IHdpRuntimeConfigurationWorkingCopy config = getHdpRuntimeConfigurationWorkingCopy();
			HdpStatus hdpStatus = IHdpEngine.API
					.runtimeValidateModules(config);
			return HdpCoreUtil.toStatus(hdpStatus);
		} catch (HdpException e) {
			logger.log(HdpLogger.WARNING, "validateRuntimeModules", e.getMessage());
			return HdpCoreUtil.toStatus(e.getStatus());
		}
	}

	/**
	 * Reports OK when nothing changed; otherwise it lists every visible module with a working
	 * version that the engine says is not installed, skipping modules a demo build does not allow.
	 * For example, if modules named a and b are missing, the error text receives "A, B".
	 */
	@Override
	public IStatus validateRuntimeInstall() {
		IStatus status = null;
		try {
			IHdpRuntimeConfigurationWorkingCopy configWc = getHdpRuntimeConfigurationWorkingCopy();
			if (configWc.isChanged()) {
				StringBuilder uninstalledModules = new StringBuilder();
				// Filled with the working version of every module first, so the engine can see the
				// whole selection when it judges each module's installation.
				Map<String, String> versionMap = new HashMap<String, String>();
				for (IHdpRuntimeModuleWorkingCopy module : configWc
						.getRuntimeModulesWorkingCopy()) {
					versionMap
							.put(module.getName(), module.getWorkingVersion());
				}

				boolean isDemo = IHdpEngine.API.isDemo();
				for (IHdpRuntimeModuleWorkingCopy module : configWc
						.getRuntimeModulesWorkingCopy()) {

					if (!module.isVisible())
						continue;

					// A module without a working version is not selected, so it cannot be missing.
					if (module.getWorkingVersion() == null)
						continue;

					String moduleName = module.getName();
					if (isDemo) {
						if (!IHdpEngine.API.isAllowDemoRuntimeModule(moduleName))
							continue;
					}
					boolean installed = IHdpEngine.API.isRuntimeModuleInstalled(
							versionMap, module);
					if (!installed) {
						if (uninstalledModules.length() > 0) {
							uninstalledModules.append(", ");
						}
						uninstalledModules.append(moduleName.toUpperCase());
					}
				}

				String strModules = uninstalledModules.toString();
				if (strModules.length() == 0) {
					status = Status.OK_STATUS;
					logger.log(HdpLogger.WARNING, "validateRuntimeInstall",
							"uninstalledModules is zero");
				} else {
					logger.log(HdpLogger.WARNING, "validateRuntimeInstall",
							"Hadoop Ecosystem need install, missing "
									+ strModules);

					status = new Status(
							IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core",
							0,
							NLS.bind(
									Messages.HdpRuntime_errorEcoSystemInstallMissing,
									strModules), null);
				}
			} else {
				logger.log(HdpLogger.WARNING, "validateRuntimeInstall", "Not changed");
				status = Status.OK_STATUS;
			}
		} catch (HdpException e) {
			logger.log(HdpLogger.WARNING, "validateRuntimeInstall", e.getMessage());
			status = HdpCoreUtil.toStatus(e.getStatus());
		}
		return status;
	}

	/**
	 * The working copy is fetched when the runnable runs, not when it is made. The tool install
	 * runs only when the runtime install returned OK or no status, so the listener gets the first
	 * failure.
	 */
	@Override
	public IRunnableWithProgress createHdpRuntimeInstall(
			final String[] moduleNames,
			final HdpRunnableStatusListener listener) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public final void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				IHdpProgressMonitor hdpMonitor = IHdpCommon.API
						.createProgressMonitor(new HdpMonitor(monitor),
								Messages.HdpEcoSystemInstall_TaskInstall);
				IHdpShellLogWriter shellWriter = HdpServerFactory
						.createHdpShellLogWriter();
				HdpStatus hdpStatus = IHdpEngine.API.installRuntime(
						moduleNames,
						getHdpRuntimeConfigurationWorkingCopy(), shellWriter,
						hdpMonitor);
				IStatus status = HdpCoreUtil.toStatus(hdpStatus);

				// A null status counts as success here, so the tool install still runs.
				if (status == null || status.isOK()) {
					hdpStatus = IHdpEngine.API.installTool(
							getHdpRuntimeConfigurationWorkingCopy(),
							hdpMonitor);
					status = HdpCoreUtil.toStatus(hdpStatus);
				}

				if (listener != null) {
					listener.onFinish(status);
				}
			}
		};
		return runnable;
	}

	/**
	 * Checks the JDK settings of each remote deploy node and returns null when all pass, the
	 * working copy is unchanged, or there is no remote server. Per node the order is: path set,
	 * required version known, version high enough, and working path equal to the installed path
	 * when one is recorded; the first failure is returned. No file checks are made because the
	 * paths are on the remote host.
	 */
	@Override
	public IStatus validateRemoteJVM() {
		logger.log(HdpLogger.FINEST, "validateRemoteJVM", "start");

		if (!getHdpRuntimeConfiguration().hasRemoteServer()) {
			logger.log(HdpLogger.FINEST, "validateRemoteJVM",
					"Not remote, return null");
			return null;
		}

		if (!configWorkingCopy.isChanged())
			return null;

		IStatus status = null;

		String jdkDeployWorkingPath = null;
		String jdkDeployWorkingVersion = null;
		String jdkDeployInstalledPath = null;
		String jdkRequiredVersion = null;

		for (IHdpRuntimeDeployConfigurationWorkingCopy deployConfig : configWorkingCopy
				.getRuntimeDeployConfigurationsWorkingCopy()) {
			// Local nodes are covered by validateLocalJVM, so only remote ones are checked here.
			if (!deployConfig.getRuntimeDeployNode().isRemote())
				continue;

			logger.log(HdpLogger.FINEST, "validateRemoteJVM", "deployConfig "
					+ "host: "
					+ deployConfig.getRuntimeDeployNode().getHost());

			IHdpRuntimeDeployNodeWorkingCopy deployNode = deployConfig
					.getRuntimeDeployNodeWorkingCopy();
			jdkDeployWorkingPath = deployNode.getJDKWorkingPath();
			jdkDeployWorkingVersion = deployNode.getJDKWorkingVersion();
			jdkDeployInstalledPath = deployNode.getJDKInstalledPath();

			logger.log(HdpLogger.FINEST, "validateRemoteJVM",
					"jdkDeployWorkingPath: " + jdkDeployWorkingPath
							+ ", jdkDeployWorkingVersion: "
							+ jdkDeployWorkingVersion + ", installedPath: "
							+ jdkDeployInstalledPath);

			if (jdkDeployWorkingPath == null
					|| jdkDeployWorkingPath.length() == 0) {
				logger.log(HdpLogger.WARNING, "validateRemoteJVM",
						"JDK Home does not set");
				status = new Status(IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core", 0,
						Messages.HdpRuntime_errorJDKHome, null);
				return status;
			}

			// Check JDK version
			jdkRequiredVersion = configWorkingCopy.getJDKRequiredVersion();
			if (jdkRequiredVersion == null) {
				logger.log(
						HdpLogger.WARNING,
						"validateRemoteJVM",
						"Configuration file does not have required JDK Version");
				status = new Status(IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core", 0,
						Messages.HdpRuntime_errorRuntimeDownload, null);
				return status;
			} else {
				if (!isVersionSatisfied(jdkDeployWorkingVersion,
						jdkRequiredVersion)) {
					logger.log(
							HdpLogger.WARNING,
							"validateRemoteJVM",
							"The JRE version must be " + jdkRequiredVersion
									+ " or later, select version: "
									+ jdkDeployWorkingVersion);
					status = new Status(
							IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core",
							0,
							NLS.bind(Messages.HdpRuntime_errorJREVersion,
									jdkRequiredVersion, jdkDeployWorkingVersion), null);
					return status;
				}
			}

			// Installed name compare
			if (jdkDeployInstalledPath != null) {
				if (!jdkDeployWorkingPath.equals(jdkDeployInstalledPath)) {
					logger.log(
							HdpLogger.WARNING,
							"validateRemoteJVM",
							"Validation error: The JDK Home has different path: "
									+ jdkDeployInstalledPath);
					status = new Status(IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core", 0,
							NLS.bind(Messages.HdpRuntime_errorJDKHomeDiff,
									jdkDeployInstalledPath), null);
					return status;
				}
			}
		}
		logger.log(HdpLogger.FINEST, "validateRemoteJVM", "return null");
		return null;
	}

	/**
	 * Returns an ERROR naming a selected module that is meant to run as a server somewhere but is
	 * not deployed as a server on any host, or null when every such module is placed or the
	 * working copy is unchanged.
	 */
	@Override
	public IStatus validateRuntimeDeployModules() {
		IHdpRuntimeConfigurationWorkingCopy wcConfig = getHdpRuntimeConfigurationWorkingCopy();

		if (!configWorkingCopy.isChanged()) {
			logger.log(HdpLogger.WARNING, "validateRuntimeDeployModules",
					"Validation: no change, return null");
			return null;
		}

		IStatus status = null;

		// Collect modules with a working version that have a non-client deploy type
		Map<String, String[]> moduleVersionMap = new HashMap<String, String[]>();
		Map<String, String> moduleNameMap = new HashMap<String, String>();
		for (IHdpRuntimeModuleWorkingCopy runtimeModule : wcConfig
				.getRuntimeModulesWorkingCopy()) {
			String workingVersion = runtimeModule.getWorkingVersion();
			String moduleName = runtimeModule.getName();
			String moduleDescription = runtimeModule.getDescription();
			if (workingVersion != null) {
				// A module counts as needing a server placement when at least one of its available
				// deploy types is not client-only; a module whose types are all client types never
				// has to be deployed.
				boolean isAllClient = true;
				for (IHdpDeployType deployType : runtimeModule
						.getAvailableDeployTypes()) {
					if (!deployType.isClient()) { // Server and Both
						isAllClient = false;
					}
				}
				if (!isAllClient) {
					moduleVersionMap.put(moduleName,
							runtimeModule.getSystems());
					moduleNameMap.put(moduleName, moduleDescription);
				}
			}
		}

		List<String> remoteHosts = new ArrayList<String>();
		for (IHdpRuntimeDeployConfigurationWorkingCopy deployConfig : wcConfig
				.getRuntimeDeployConfigurationsWorkingCopy()) {
			remoteHosts.add(deployConfig.getRuntimeDeployNode().getHost());
			for (IHdpRuntimeDeployModuleWorkingCopy deployModule : deployConfig
					.getDeployMouldesWorkingCopy()) {

				IHdpDeployType workingDeployType = deployModule
						.getWorkingDeployType();

				if (workingDeployType == null)
					continue;

				String moduleName = deployModule.getModuleName();
				if (workingDeployType.isServer()) {
					// Deploying the module as a server on any one host satisfies it, so it is
					// removed from the pending map; a second server placement only removes
					// nothing.
					String[] validSystems = moduleVersionMap.remove(moduleName);
					if (validSystems != null) {
						logger.log(HdpLogger.INFO, "validateRuntimeDeployModules",
								"remove: " + moduleName);
					}
				}
			}
		}

		// Whatever is left in the map has no server placement. HashMap order decides which module
		// is reported when several are left, and only one is reported.
		for (String key : moduleVersionMap.keySet()) {
			String[] systems = moduleVersionMap.get(key);
			// With a single host, a module that does not support the local OS is skipped
			if ((remoteHosts.size() == 1) && systems != null) {
				boolean supportsLocalOs = false;
				// The module's systems must contain the lower-cased os.name exactly; for example a
				// system list holding "linux" matches an os.name of "Linux", but not "Linux x64".
				String osName = System.getProperty("os.name").toLowerCase();

				for (String system : systems) {
					if (system.equals(osName)) {
						supportsLocalOs = true;
					}
				}

				if (!supportsLocalOs)
					continue;
			}

			String moduleDescription = moduleNameMap.get(key);
			logger.log(
					HdpLogger.WARNING,
					"validateRuntimeDeployModules",
					"Validation error: Module: "
							+ moduleDescription
							+ " currently does not deploy to any hosts");

			status = new Status(
					IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core",
					0,
					NLS.bind(
							Messages.HdpRuntime_errorNotDeployHosts,
							new String[] { moduleDescription }), null);
			return status;
		}

		logger.log(HdpLogger.INFO, "validateRuntimeDeployModules", "end");
		return null;
	}

	/**
	 * Compares what the working copy asks for with what is recorded as deployed, and returns an
	 * ERROR for the first mismatch or null when all agree. The license type check runs even when
	 * nothing changed; the module, host and coverage checks run only for a changed working copy.
	 */
	@Override
	public IStatus validateRuntimeDeploy() {
		IHdpRuntimeConfigurationWorkingCopy wcConfig = getHdpRuntimeConfigurationWorkingCopy();

		// Check runtime is the same version if not used default version
		{
			// This and wcConfig come from the same cached working copy, so the installed license
			// type is compared with the license type of that same copy.
			String deployedLicenseVersion = getHdpRuntimeConfigurationWorkingCopy()
					.getInstalledLicenseType();
			String newLicenseVersion = wcConfig.getLicense().getLicenseType();
			// A never-deployed runtime has no installed license type and passes; otherwise a
			// different license type requires a redeploy.
			if (deployedLicenseVersion != null
					&& !newLicenseVersion.equals(deployedLicenseVersion)) {
				logger.log(HdpLogger.WARNING, "validateRuntimeDeploy",
						"Validation error: revious deployed license version: "
								+ deployedLicenseVersion
								+ " is different from current version: "
								+ newLicenseVersion + ", require re-deploy");
				return new Status(
						IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core",
						0,
						NLS.bind(
								Messages.HdpRuntime_errorVersionDifferentDeployed,
								deployedLicenseVersion, newLicenseVersion),
						null);
			}
		}

		if (!configWorkingCopy.isChanged()) {
			logger.log(HdpLogger.WARNING, "validateRuntimeDeploy",
					"Validation: no change, return null");
			return null;
		}

		IStatus status = null;

		boolean isDemo = IHdpEngine.API.isDemo();

		// Get modules and check if other version installed or not need
		// installed
		Map<String, String> moduleVersionMap = new HashMap<String, String>();
		Map<String, String> moduleNameMap = new HashMap<String, String>();
		for (IHdpRuntimeModuleWorkingCopy runtimeModule : wcConfig
				.getRuntimeModulesWorkingCopy()) {
			if (!runtimeModule.isVisible())
				continue;

			String deployVersion = runtimeModule.getInstalledVersion();
			String workingVersion = runtimeModule.getWorkingVersion();
			String moduleName = runtimeModule.getName();
			String moduleDescription = runtimeModule.getDescription();

			moduleVersionMap.put(moduleName, workingVersion);

			logger.log(HdpLogger.INFO, "validateRuntimeDeploy",
					"Validate module: " + moduleName + ", deployed: "
							+ deployVersion + ", working: " + workingVersion);

			// In a demo build, modules the engine does not allow are not version-checked, but they
			// are still added to both maps below.
			if (!isDemo || IHdpEngine.API.isAllowDemoRuntimeModule(moduleName)) {
				// Four cases: nothing deployed and nothing selected passes; nothing deployed but a
				// version selected fails as not deployed; a deployed version must equal the
				// working version, and clearing the working version of a deployed module also
				// fails.
				if (deployVersion == null) {
					if (workingVersion == null) {
						// It is ok;
					} else {
						logger.log(HdpLogger.WARNING, "validateRuntimeDeploy",
								"Validation error: " + moduleDescription
										+ " does not deploy");
						status = new Status(IStatus.ERROR,
								"com.fentalio.hdp.eclipse.server.core", 0,
								NLS.bind(
										Messages.HdpRuntime_errorDeployMissing,
										moduleDescription), null);
						return status;
					}
				} else {
					if (workingVersion != null
							&& workingVersion.equals(deployVersion)) {
						// It is ok;
					} else {
						logger.log(
								HdpLogger.WARNING,
								"validateRuntimeDeploy",
								"Validation error: "
										+ moduleDescription
										+ " currently deployed as version: "
										+ deployVersion);
						status = new Status(
								IStatus.ERROR,
								"com.fentalio.hdp.eclipse.server.core",
								0,
								NLS.bind(
										Messages.HdpRuntime_errorDeployVersion,
										moduleDescription, deployVersion), null);
						return status;
					}
				}
			}

			// Only selected modules must be placed on a host, so unselected ones are left out of
			// the coverage map.
			if (workingVersion != null) {
				moduleNameMap.put(moduleName, moduleDescription);
			}
		}

		// Get hosts and check if other deploy type by module
		for (IHdpRuntimeDeployConfigurationWorkingCopy deployConfig : wcConfig
				.getRuntimeDeployConfigurationsWorkingCopy()) {
			String host = deployConfig.getRuntimeDeployNode().getHost();

			for (IHdpRuntimeDeployModuleWorkingCopy deployModule : deployConfig
					.getDeployMouldesWorkingCopy()) {

				IHdpDeployType workingDeployType = deployModule
						.getWorkingDeployType();

				if (workingDeployType == null)
					continue;

				if (!deployModule.getRuntimeModule().isVisible())
					continue;

				String moduleName = deployModule.getModuleName();

				if (!isDemo || IHdpEngine.API.isAllowDemoRuntimeModule(moduleName)) {

					String moduleLabel = deployModule.getRuntimeModule()
							.getDescription();
					String deployedModuleVersion = deployModule
							.getInstalledVersion();
					IHdpDeployType deployedDeployType = deployModule
							.getInstalledDeployType();

					// The working version comes from the module list above, so a module that was
					// hidden there has no entry and skips the version comparison.
					String workingVersion = moduleVersionMap.get(moduleName);

					String workingDeployTypeCode = workingDeployType.getCode();
					String deployedDeployTypeCode = deployedDeployType == null ? null
							: deployedDeployType.getCode();

					logger.log(HdpLogger.INFO, "validateRuntimeDeploy",
							"Validate host: " + host + "," + moduleName
									+ " request: " + workingVersion + "/"
									+ workingDeployTypeCode + ", "
									+ "deployed: " + deployedModuleVersion
									+ "/" + deployedDeployTypeCode);
					if (workingVersion != null) {
						// A host whose installed version differs from the selected version,
						// including having none, fails; for example working 2.0 against installed
						// 1.0 reports the host, the module and 1.0.
						if (!workingVersion.equals(deployedModuleVersion)) {
							logger.log(HdpLogger.WARNING,
									"validateRuntimeDeploy",
									"Validation error: Host: "
											+ host
											+ ", "
											+ moduleLabel
											+ " currently deployed as version: "
											+ deployedModuleVersion);

							status = new Status(
									IStatus.ERROR,
									"com.fentalio.hdp.eclipse.server.core",
									0,
									NLS.bind(
											Messages.HdpRuntime_errorHostDeployVersion,
											new String[] { host, moduleLabel,
													deployedModuleVersion }),
									null);
							return status;

						}
					}

					// A host that has nothing installed yet has a null deployed type, and isSame
					// decides whether that counts as the same.
					if (!workingDeployType.isSame(deployedDeployType)) { // different deploy type
						String deployedDeployTypeText = null;
						if (deployedDeployType != null) {
							deployedDeployTypeCode = deployedDeployType.getCode();
							deployedDeployTypeText = deployedDeployType.getText();
						}

						logger.log(
								HdpLogger.WARNING,
								"validateRuntimeDeploy",
								"Validation error: Host: "
										+ host
										+ ", "
										+ moduleLabel
										+ " currently deployed as deploy type: "
										+ deployedDeployTypeCode);

						status = new Status(
								IStatus.ERROR,
								"com.fentalio.hdp.eclipse.server.core",
								0,
								NLS.bind(
										Messages.HdpRuntime_errorHostDeployType,
										new String[] { host, moduleLabel,
												deployedDeployTypeText }), null);
						return status;
					}
				}
				// Reached for each visible placement with a working deploy type, including
				// demo-disallowed ones, so any such placement counts as covering the module.
				moduleNameMap.remove(moduleName);
			}
		}

		// Only the first remaining module in HashMap order is reported.
		if (moduleNameMap.size() > 0) {
			String moduleDescription = moduleNameMap.values().iterator().next();
			logger.log(HdpLogger.WARNING,
					"validateRuntimeDeploy",
					"Validation error: Module: " + moduleDescription
							+ " currently does not deploy to any hosts");

			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0, NLS.bind(
							Messages.HdpRuntime_errorNotDeployHosts,
							new String[] { moduleDescription }), null);
			return status;
		}

		logger.log(HdpLogger.INFO, "validateRuntimeDeploy", "end");
		return null;
	}

	/**
	 * The runnable runs the engine deploy for the given modules with the current working copy and
	 * a shell log writer. Any Throwable, not just engine exceptions, becomes an ERROR status, and
	 * a null engine result becomes OK, so the listener always gets a non-null status.
	 */
	@Override
	public IRunnableWithProgress createHdpRuntimeDeploy(
			final HdpRunnableStatusListener listener, final String[] modules) {

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public final void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				IStatus status = null;

				try {
					IHdpProgressMonitor hdpMonitor = IHdpCommon.API
							.createProgressMonitor(new HdpMonitor(monitor),
									Messages.HdpEcoSystemInstall_TaskToolInstall);
					// Only this second monitor, with the deploy task name, is passed to the
					// engine.
					hdpMonitor = IHdpCommon.API.createProgressMonitor(
							new HdpMonitor(monitor),
							Messages.HdpEcoSystemInstall_TaskDeploy);
					IHdpShellLogWriter shellOut = HdpServerFactory
							.createHdpShellLogWriter();
					HdpStatus hdpStatus = IHdpEngine.API.deployRuntime(
							getHdpRuntimeConfigurationWorkingCopy(), modules,
							shellOut, hdpMonitor);
					status = HdpCoreUtil.toStatus(hdpStatus);
				} catch (Throwable t) {
					logger.log(HdpLogger.WARNING, "createHdpRuntimeDeploy",
							"Fail to deploy " + t.getMessage(), t);
					status = new Status(IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core", 0,
							"Fail to deploy " + t.getMessage(), t);
				}

				if (status == null) {
					status = Status.OK_STATUS;
				}

				if (listener != null) {
					listener.onFinish(status);
				}
			}

		};

		return runnable;
	}

	/**
	 * Opens an SSH session to each remote deploy node, creates the node's remote root deploy path
	 * with mkdir -p and lists it with ls -l. The first failure is cached and returned; if all
	 * nodes pass, a new OK status is cached. Any cached result is returned until
	 * setRuntimeSshConnectionChanged() clears it, so edits to the nodes are not seen until then.
	 */
	@Override
	public IStatus validateRemoteConnection() {
		if (cachedStatus != null)
			return cachedStatus;

		// Caching this error means later calls keep failing even after the working copy is built,
		// until the cache is cleared.
		if (configWorkingCopy == null) {
			logger.log(HdpLogger.WARNING, "validateSshConnection",
					"Runtime does not setup");
			cachedStatus = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpRuntime_errorNotSetup, null);
			return cachedStatus;
		}

		// Unchanged and local-only configurations are cached as OK without contacting any host.
		if (!configWorkingCopy.isChanged()) {
			logger.log(HdpLogger.INFO, "validateSshConnection", "No change, return OK");
			cachedStatus = Status.OK_STATUS;
			return cachedStatus;
		}

		if (!configWorkingCopy.hasRemoteServer()) {
			logger.log(HdpLogger.INFO, "validateSshConnection",
					"No remote servers, return OK");
			cachedStatus = Status.OK_STATUS;
			return cachedStatus;
		}

		for (IHdpRuntimeDeployConfigurationWorkingCopy deployConfig : configWorkingCopy
				.getRuntimeDeployConfigurationsWorkingCopy()) {

			IHdpRuntimeDeployNode deployNode = deployConfig
					.getRuntimeDeployNode();
			if (!deployNode.isRemote())
				continue;

			// Remote nodes are expected to implement IHdpRuntimeDeployRemoteNode; isRemote() is
			// the only guard before this cast.
			IHdpRuntimeDeployRemoteNode sshElement = (IHdpRuntimeDeployRemoteNode) deployNode;

			// Both writers collect the shell output of this node across open, mkdir and ls, so the
			// failure logs show everything printed up to that point.
			StringWriter shellOutput = new StringWriter();
			StringWriter shellErr = new StringWriter();
			ISshShell ssh = null;

			try {

				logger.log(HdpLogger.INFO, "validateSshConnection",
						"SSH connection: " + "host=" + sshElement.getHost());
				ssh = IHdpEngine.API.createSshShell(sshElement.getHost(),
						sshElement.getRemotePort(), sshElement.getRemoteUser(),
						sshElement.getRemoteProfileScript(), shellOutput,
						shellErr);

				try {
					ssh.open();
				} catch (Throwable t) {
					// Cleared so the finally block does not try to close a session that failed to
					// open.
					ssh = null;

					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH connection fail message: "
									+ shellOutput.toString() + "\n"
									+ shellErr.toString());

					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH connection fail: " + t.getMessage(), t);

					cachedStatus = new Status(
							IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core",
							0,
							NLS.bind(Messages.HdpRuntime_errorSshConnection,
									t.getMessage()), t);
					return cachedStatus;
				}

				String remoteWorkingDir = sshElement
						.getRuntimeRemoteRootDeployPath();

				try {
					ssh.command(shellOutput, "mkdir", new ShellOptions(
							new String[] { "-p", remoteWorkingDir }));
					logger.log(HdpLogger.INFO, "validateSshConnection",
							"SSH make working directory: " + remoteWorkingDir
									+ ", message: " + shellOutput.toString());
				} catch (Throwable t) {
					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH make working directory: " + remoteWorkingDir
									+ ", message: " + shellOutput.toString()
									+ "\n" + shellErr.toString());

					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH fail to make working directory: "
									+ t.getMessage(), t);

					cachedStatus = new Status(
							IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core",
							0,
							NLS.bind(
									Messages.HdpRuntime_errorSshMakeWorkingDir,
									t.getMessage()), t);
					return cachedStatus;
				}

				try {
					ssh.command(shellOutput, "ls", new ShellOptions(
							new String[] { "-l", remoteWorkingDir }));
					logger.log(HdpLogger.INFO, "validateSshConnection",
							"SSH check working directory: " + remoteWorkingDir
									+ ", message: " + shellOutput.toString());
				} catch (Throwable t) {
					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH fail to check working directory message: "
									+ shellOutput.toString() + "\n"
									+ shellErr.toString());

					logger.log(HdpLogger.WARNING, "validateSshConnection",
							"SSH fail to check working directory: "
									+ t.getMessage(), t);

					cachedStatus = new Status(
							IStatus.ERROR,
							"com.fentalio.hdp.eclipse.server.core",
							0,
							NLS.bind(
									Messages.HdpRuntime_errorSshCheckWorkingDir,
									t.getMessage()), t);
					return cachedStatus;
				}

			} finally {
				// Close failures are ignored so they cannot replace the status already decided for
				// this node.
				try {
					if (ssh != null)
						ssh.close();
				} catch (Exception e) {
				}
			}

		}

		cachedStatus = new Status(IStatus.OK,
				"com.fentalio.hdp.eclipse.server.core", 0, "OK", null);

		return cachedStatus;
	}

	/**
	 * Clears the cached connection result so the next validateRemoteConnection() contacts the
	 * hosts again.
	 */
	@Override
	public void setRuntimeSshConnectionChanged() {
		cachedStatus = null;
	}

	/**
	 * No stored install type id means the workbench default JVM is used.
	 */
	@Override
	public boolean isUsingDefaultJRE() {
		boolean isUsingDefaultJRE = this.getVMInstallTypeId() == null;
		logger.log(HdpLogger.FINEST, "isUsingDefaultJRE", "return "
				+ isUsingDefaultJRE);
		return isUsingDefaultJRE;
	}

	/**
	 * Falls back to the workbench default VM when no type id is stored; otherwise returns the
	 * install of that type whose id matches the stored install id, or null when none matches. A
	 * missing type, install id or install location raises an exception that is logged, and then
	 * null is returned.
	 */
	@Override
	public IVMInstall getVMInstall() {
		logger.log(HdpLogger.FINEST, "getVMInstall", "");
		if (this.getVMInstallTypeId() == null) {
			logger.log(HdpLogger.FINEST, "getVMInstall",
					"VMInstallTypeId is null, return defaultVM");
			return JavaRuntime.getDefaultVMInstall();
		}

		IVMInstall vmInstall = null;
		IVMInstallType vmType;
		String id = null;
		// Collects every install location of the type so the log shows what was searched when no
		// id matched.
		StringBuilder sb = new StringBuilder();
		try {
			vmType = JavaRuntime.getVMInstallType(this.getVMInstallTypeId());
			IVMInstall[] vmInstalls = vmType.getVMInstalls();
			String installId = runtimeSetup.getAttribute("vm-install-id", null);
			for (IVMInstall install : vmInstalls) {
				sb.append(install.getInstallLocation().getAbsolutePath()).append(
						",");
				if (installId.equals(install.getId())) {
					vmInstall = install;
					id = installId;
				}
			}

		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "getVMInstall", "Fail to find VM", e);
		}
		logger.log(HdpLogger.FINEST, "getVMInstall", "return id: " + id
				+ " list:" + sb.toString());
		return vmInstall;
	}

	/**
	 * Stores the type id and install id together, or clears both when given null, so
	 * getVMInstall() finds the same install later.
	 */
	@Override
	public void setVMInstall(IVMInstall vmInstall) {
		if (vmInstall == null) {
			logger.log(HdpLogger.FINEST, "setVMInstall", "vmInstall is null");
			setVMInstallIds(null, null);
		} else {
			logger.log(HdpLogger.FINEST, "setVMInstall", "vm location: "
					+ vmInstall.getInstallLocation().getAbsolutePath());
			setVMInstallIds(vmInstall.getVMInstallType().getId(),
					vmInstall.getId());
		}
	}

	/**
	 * Runs the checks in a fixed order (license, location format, deploy state, remote JVMs,
	 * installation, SSH connection, local JVM) and returns the first ERROR. Each step replaces the
	 * previous status, so a non-error result from an earlier step is not carried forward. Any
	 * exception becomes an ERROR status rather than being thrown.
	 */
	@Override
	public IStatus validate() {
		logger.log(HdpLogger.FINEST, "validate", "start");
		try {
			// A delegate without a runtime has nothing to validate and passes.
			if (runtime == null) {
				logger.log(HdpLogger.FINEST, "validate", "runtime is null");
				return Status.OK_STATUS;
			}

			IStatus status = null;

			status = validateLicense();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error: license is not validated");
				return status;
			}

			// A location with a trailing separator is rejected before any check that reads the
			// working copy.
			if (runtime.getLocation().hasTrailingSeparator()) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error installation directory validation");
				status = new Status(IStatus.ERROR,
						"com.fentalio.hdp.eclipse.server.core", 0,
						Messages.HdpRuntime_errorInstallDirTrailingSlash, null);
				return status;
			}

			status = validateRuntimeDeploy();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error: runtime deploy validation");
				return status;
			}

			status = validateRemoteJVM();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error: runtime deploy JVM validation");
				return status;
			}

			status = validateRuntimeInstall();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error: runtime installation JVM validation");
				return status;
			}

			// Placed after the cheaper local checks because it may open SSH sessions; its result
			// is cached between calls.
			status = validateRemoteConnection();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate",
						"Error: SSH connection validation");
				return status;
			}

			status = validateLocalJVM();
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				logger.log(HdpLogger.WARNING, "validate", "Error: JVM validation");
				return status;
			}

			// validateLocalJVM returns null on success, so a passing run ends as OK.
			if (status == null)
				status = Status.OK_STATUS;

			logger.log(HdpLogger.FINEST, "validate", "Validation successfull");
			return status;

		} catch (Exception e) {
			logger.log(HdpLogger.WARNING, "validate",
					"Runtime validation get exception: " + e.getMessage(), e);
			return new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpRuntime_errorException, e.getMessage()), e);
		} finally {
			logger.log(HdpLogger.FINEST, "validate", "end");
		}
	}

	/**
	 * Gives a runtime without a location a new directory under the runtime root, and moves a
	 * location outside the root to a new one; a location already inside the root is kept. The new
	 * path is written to the working copy, so this needs both the runtime and its working copy.
	 */
	@Override
	public void setDefaults(IProgressMonitor monitor) {
		logger.log(HdpLogger.FINEST, "setDefaults", "");

		IPath location = runtime.getLocation();
		if (location == null) {
			IPath defaultPath = getNextRuntimeLocation();
			logger.log(HdpLogger.FINEST, "setDefaults", "set Location to "
					+ defaultPath.toString());
			runtimeWorkingCopy.setLocation(defaultPath);
		} else {

			IPath resolveLocation = resolveLocation(location);
			if (resolveLocation != null) {
				logger.log(HdpLogger.FINEST, "setDefaults", "reset Location to "
						+ resolveLocation.toString());
				runtimeWorkingCopy.setLocation(resolveLocation);
			} else {
				logger.log(HdpLogger.FINEST, "setDefaults", "Location is "
						+ location.toString());
			}
		}
	}

	/**
	 * Rebuilds the working copy with the isLatest flag set to true and replaces the cached one. On
	 * an exception the old copy stays; if no location is known the field becomes null, and the
	 * next getter call rebuilds it with the flag false.
	 */
	@Override
	public void reloadDefaultVersionRuntimeConfiguration() {
		try {
			configWorkingCopy = createConfiguration(true);
		} catch (Exception e) {
			logger.log(HdpLogger.WARNING, "reloadDefaultRuntimeConfiguration",
					"Fail to create configuration", e);
		}
	}

	/**
	 * Returns null when the working copy adds every latest version. The module names it returns
	 * are the ones that failed; they are joined in upper case and returned as a WARNING, for
	 * example "A, B" for modules a and b. An exception gives an ERROR status.
	 */
	@Override
	public IStatus addLatestVersionRuntimeConfiguration() {
		IStatus status = null;
		try {
			String[] modules = configWorkingCopy.addLatestVersions();
			if (modules != null && modules.length > 0) {
				StringBuilder sb = new StringBuilder(modules[0].toUpperCase());
				for (int i = 1; i < modules.length; i++) {
					sb.append(", ").append(modules[i].toUpperCase());
				}
				logger.log(HdpLogger.WARNING,
						"reloadLatestRuntimeConfiguration",
						"Fail to load latest version of modules:"
								+ sb.toString());
				status = new Status(
						IStatus.WARNING,
						"com.fentalio.hdp.eclipse.server.core",
						0,
						NLS.bind(
								Messages.HdpRuntime_errorLoadLatestVersionByModules,
								sb.toString()), null);
			}
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "reloadLatestRuntimeConfiguration",
					"Fail to load latest versions:" + e.getMessage(), e);
			status = new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpRuntime_errorLoadLatestVersion, e.getMessage()),
					e);
		}

		return status;
	}

	/**
	 * Returns null on success and an ERROR status when the working copy reports that removal
	 * failed.
	 */
	@Override
	public IStatus removeLatestVersionRuntimeConfiguration() {
		IStatus status = null;

		boolean ok = configWorkingCopy.removeLatestVersions();
		if (!ok) {
			logger.log(
					HdpLogger.WARNING,
					"removeLatestVersionRuntimeConfiguration",
					"Fail to remove lastest versions");
			status = new Status(
					IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core",
					0,
					Messages.HdpRuntime_errorRemoveLatestVersionByModules, null);
		}

		return status;
	}

	/**
	 * Always reports not installed; nothing here depends on the working copy.
	 */
	@Override
	public boolean isInstalled() {
		return false;
	}

	/**
	 * Deletes each workspace server whose runtime has the same name as this one. A server that
	 * cannot be read or deleted is logged and skipped, so the rest are still handled.
	 */
	@Override
	public void deleteServers() {
		logger.log(HdpLogger.FINEST, "deleteServers", "start");
		IServer[] servers = ServerCore.getServers();
		if (servers != null) {
			String thisRuntimeName = runtime.getName();
			for (IServer server : servers) {
				try {
					if (thisRuntimeName.equals(server.getRuntime().getName())) {
						server.delete();
					}
				} catch (Throwable e) {
					logger.log(HdpLogger.FINEST, "deleteServers", "fail to delete server", e);
				}
			}
		}
		logger.log(HdpLogger.FINEST, "deleteServers", "end");
	}

	/**
	 * Removes the runtime's local directory, deleting rt.xml first and then everything else, and
	 * then reloads the configuration so the cached working copy is rebuilt from what is left on
	 * disk.
	 */
	@Override
	public void deleteDeployedRuntime() {
		File localWorkingDir = configWorkingCopy.getRuntimeLocationDirectory();

		// Delete rt.xml file
		File rtFile = new File(localWorkingDir, "rt.xml");
		if (rtFile.exists()) {
			rtFile.delete();
			logger.log(HdpLogger.FINEST, "deleteDeployedRuntime", "delete file: "
					+ rtFile.getAbsolutePath());
		}

		logger.log(HdpLogger.FINEST, "deleteDeployedRuntime", "delete directory: "
				+ localWorkingDir.getAbsolutePath());
		deleteRecursively(localWorkingDir);
		reloadDefaultVersionRuntimeConfiguration();
	}

	/**
	 * Returns null when the canonical location lies under the canonical runtime root, meaning no
	 * move is needed, and otherwise a freshly created next location. Canonical paths make links
	 * and relative parts compare by the real directory; an error while resolving them counts as
	 * outside the root.
	 */
	private static IPath resolveLocation(IPath location) {

		boolean outsideRoot = false;
		try {
			File f = location.toFile();
			File root = IHdpEngine.API.getRuntimeRoot();

			// A plain prefix test on path strings, so a sibling whose name starts with the root's
			// name, such as root2 next to root, also counts as inside.
			if (!f.getCanonicalPath().startsWith(root.getCanonicalPath()))
				outsideRoot = true;
		} catch (Exception e) {
			outsideRoot = true;
		}
		if (outsideRoot) {
			// relocate under the runtime root
			return getNextRuntimeLocation();
		}

		return null;
	}

	/**
	 * Returns null without a runtime or with an empty location. A location outside the runtime
	 * root is moved under it first and written back to the runtime working copy when one exists,
	 * so the configuration is always built on the path the runtime will keep.
	 */
	private IHdpRuntimeConfigurationWorkingCopy createConfiguration(
			final boolean isLatest) throws Exception {

		File locationDir = null;
		if (runtime != null) {
			IPath location = runtime.getLocation();
			logger.log(HdpLogger.FINEST, "createRuntimeConfiguration",
					"location is not null: " + (location != null));
			if (location != null && !location.isEmpty()) {
				IPath resolveLocation = resolveLocation(location);
				if (resolveLocation != null) {
					if (runtimeWorkingCopy != null) {
						runtimeWorkingCopy.setLocation(resolveLocation);
					}
					location = resolveLocation;
				}
				locationDir = location.toFile();
			}
		}

		if (locationDir == null) {
			logger.log(HdpLogger.FINEST, "createRuntimeConfiguration",
					"locationDir is null, return null ");
			return null;
		}
		logger.log(HdpLogger.FINEST, "createRuntimeConfiguration",
				"location : " + locationDir.toString());
		IHdpRuntimeConfigurationWorkingCopy config = IHdpCommon.API
				.createRuntimeConfigurationWorkingCopy(IHdpEngine.API, locationDir,
						isLatest);
		return config;
	}

	private String getVMInstallTypeId() {
		return runtimeSetup.getAttribute("vm-install-type-id", null);
	}

	/**
	 * A null id clears the attribute, so clearing and setting both go through setAttribute.
	 */
	private void setVMInstallIds(String vmInstallTypeId, String vmInstallId) {

		if (vmInstallTypeId == null) {
			runtimeSetup.setAttribute("vm-install-type-id", null);
		} else {
			runtimeSetup.setAttribute("vm-install-type-id", vmInstallTypeId);
		}

		if (vmInstallId == null) {
			runtimeSetup.setAttribute("vm-install-id", null);
		} else {
			runtimeSetup.setAttribute("vm-install-id", vmInstallId);
		}
	}

	/**
	 * Compares the two numbers from parseVersion; if either string cannot be parsed the version
	 * counts as not satisfied. For example 1.8.0_45 (180) meets 1.7.0 (170), and equal numbers
	 * also pass.
	 */
	private boolean isVersionSatisfied(String currentVersion, String expectedVersion) {
		Integer current = parseVersion(currentVersion);
		Integer expected = parseVersion(expectedVersion);
		if (current == null || expected == null) {
			return false;
		}

		return expected <= current;
	}

	/**
	 * Turns major.minor.patch into 100 times major plus 10 times minor plus the leading digits of
	 * the patch. For example 1.8.0_45 gives 100 + 80 + 0 = 180, and 11.0.2 gives 1100 + 0 + 2 =
	 * 1102.
	 */
	private static Integer parseVersion(final String version) {
		if (version == null) {
			return null;
		}
		Integer result = versionCache.get(version);
		if (result != null) {
			return result;
		}

		int dotLocation;
		// A string with no dot, or one that starts with a dot, cannot be parsed; this also rules
		// out two-part versions such as 1.8, whose missing second dot is caught below.
		if ((dotLocation = version.indexOf('.')) <= 0) {
			return null;
		}

		try {
			int major = 100 * Integer.parseInt(version.substring(0, dotLocation));
			dotLocation++;
			int secondDotLocation;
			if ((secondDotLocation = version.indexOf('.', dotLocation)) <= 0) {
				return null;
			}

			int minor = 10 * Integer.parseInt(version.substring(dotLocation, secondDotLocation));
			secondDotLocation++;

			int update = 0;
			String patch = version.substring(secondDotLocation);
			// Only the digits before the first non-digit count, so the _45 in 0_45 is ignored; an
			// empty patch or one that starts with a letter adds 0.
			if (patch.length() > 0) {

				int i = 0;
				for (; i < patch.length(); i++) {
					char c = patch.charAt(i);
					if (c < '0' || c > '9') {
						break;
					}
				}
				if (i > 0) {
					update = Integer.parseInt(patch.substring(0, i));
				}
			}

			result = major + minor + update;
			versionCache.put(version, result);

		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * Deletes children depth first and then the entry itself. A failed delete raises nothing, so a
	 * directory that still has children is left in place.
	 */
	private static void deleteRecursively(File file) {
		if (!file.exists())
			return;

		File[] childFiles = file.listFiles();
		if (childFiles != null) {
			for (File childFile : childFiles) {
				// a symbolic link is deleted itself, not what it points to
				if (childFile.isDirectory() && !Files.isSymbolicLink(childFile.toPath())) {
					deleteRecursively(childFile);
				} else {
					childFile.delete();
				}
			}
		}
		file.delete();
	}

	/**
	 * Picks the next free rt_<n> directory under the runtime root: it scans the runtimes of this
	 * plug-in's runtime types whose location sits under the root and is named rt_ followed by a
	 * number, takes the highest number and adds one. For example, existing rt_1 and rt_3 give
	 * rt_4. The directory is created if missing, and null is returned when the server framework
	 * reports no runtime list.
	 */
	private static IPath getNextRuntimeLocation() {
		logger.log(HdpLogger.FINEST, "getNextRuntimeLocation", "start");
		IRuntime[] runtimes = ServerCore.getRuntimes();

		if (runtimes == null) {
			logger.log(HdpLogger.SEVERE, "getNextRuntimeLocation",
					"ServerCore.getRuntimes return null");
			return null;
		}

		String rootPath = IHdpEngine.API.getRuntimeRoot().getAbsolutePath();
		logger.log(HdpLogger.FINEST, "getNextRuntimeLocation", "runtimes: "
				+ runtimes.length);
		int highestIndex = 0;
		String prefix = "rt_";
		for (IRuntime runtime : runtimes) {
			String runtimeType = runtime.getRuntimeType().getId();
			if (runtimeType != null
					&& runtimeType
							.startsWith("com.fentalio.hdp.eclipse.server.runtime."))
			{
				String runtimeName = runtime.getName();
				IPath thisLocation = runtime.getLocation();
				if (thisLocation == null) {
					logger.log(HdpLogger.FINEST, "getNextRuntimeLocation",
							"runtime: " + runtimeName
									+ " location is null");
				} else {

					File locationFile = thisLocation.toFile();

					File localRtRoot = locationFile.getParentFile();
					// The test is a string prefix on absolute paths, so it compares the parent
					// directory of each runtime location against the root path.
					if (!localRtRoot.getAbsolutePath().startsWith(rootPath)) {
						logger.log(HdpLogger.FINEST, "getNextRuntimeLocation",
								"runtime location is different from root"
										+ ", name: " + runtimeName + ", location: "
										+ locationFile.getAbsolutePath());
					} else {
						String currName = locationFile.getName();

						if (!currName.startsWith(prefix)) {
							logger.log(HdpLogger.FINEST, "getNextRuntimeLocation",
									"runtime location name does not start with prefix"
											+ ", name: " + runtimeName + ", location: "
											+ locationFile.getAbsolutePath());
						} else {

							String num = currName.substring(prefix.length());
							int index = 0;
							// A suffix that is not a number is logged and counts as 0, so it never
							// raises the highest index.
							try {
								index = Integer.parseInt(num);
							} catch (Throwable t) {
								logger.log(HdpLogger.FINEST, "getNextRuntimeLocation",
										"runtime location name has invalid index"
												+ ", name: " + runtimeName + ", location: "
												+ locationFile.getAbsolutePath());
							}

							if (index > highestIndex) {
								highestIndex = index;
							}
						}
					}
				}
			}
		}

		// With no matching runtimes the highest index stays 0, so the first location is rt_1.
		File newroot = new File(rootPath, prefix
				+ Integer.toString(highestIndex + 1));
		if (!newroot.exists()) {
			newroot.mkdirs();
		}

		return new Path(newroot.getAbsolutePath());
	}
}
