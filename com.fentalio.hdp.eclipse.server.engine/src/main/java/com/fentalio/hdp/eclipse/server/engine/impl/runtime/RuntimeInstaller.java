/*
 * Installs the runtime's modules by running a fixed sequence of Maven builds under one build
 * directory. The start, initConfig, prepareProject, processModules and cleanUp overrides are meant
 * to be called in that order: initConfig creates the install builder, prepareProject works out
 * which modules are already installed and records the absolute build directory, and processModules
 * runs the builds. The build sequence is a clean pass, then the parent, download, package and
 * install builds. Package builds go through Maven or a build.sh script, run locally or over SSH on
 * a make server when IHdpEngine reports Windows. Every failure is reported as an HdpException.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.impl.shell.ShellFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class RuntimeInstaller extends AbstractRuntimeProcess
{
	/**
	 * Static, so the static helpers buildRemotePackage, createSshShell and parseLaunchFile share
	 * it with the instance methods.
	 */
	private static transient final HdpEngineLogger logger = new HdpEngineLogger(RuntimeInstaller.class);
	
	// inputs
	private IHdpShellLogWriter shellLogWriter;
	/**
	 * Components to rebuild even if already installed; null means none. computeInstalledModules
	 * turns it into a set and drops these names from the installed list.
	 */
	private String[] forceDownloadComponents;

	/**
	 * Created in initConfig and used for every local Maven run, so initConfig must come before
	 * prepareProject and processModules.
	 */
	private MavenBuildRunner builder;
	/**
	 * Absolute path set at the end of prepareProject; processModules and its steps append
	 * "/install", "/download", "/parent" and "/package" to it.
	 */
	private String buildDirectory;
	
	/**
	 * Filled only in prepareProject and only when not in demo mode. It stays null otherwise, which
	 * is why downloadStep is only reached when demo is false.
	 */
	private String[] downloadModules;
	
	/**
	 * Module names to exclude from the download and install builds. processModules sets it to null
	 * in demo mode so that the install build excludes nothing.
	 */
	private List<String> installedModules;
	
	RuntimeInstaller()
	{
		super();
	}
	
	/**
	 * Each package build combines this writer with the log file writers through
	 * HdpEngineFactory.createConsoleShellOutputWriter.
	 */
	final void setShellLogWriter(IHdpShellLogWriter shellLogWriter)
	{
		this.shellLogWriter = shellLogWriter;
	}
	
	/**
	 * Must be set before prepareProject, because computeInstalledModules reads it there.
	 */
	final void setForceDownloadComponents(String[] forceDownloadComponents)
	{
		this.forceDownloadComponents = forceDownloadComponents;
	}

	/**
	 * Registers the progress slots in call order: initialize, prepare, a "deploy" replace item,
	 * and final. prepareProject later passes its per-project items to replaceItems. The
	 * "initialize", "prepare" and "final" ids match the monitorLine calls in the later phases.
	 */
	@Override
	final void start(IHdpProgressMonitor monitor)
	{		
		IHdpProgressMonitorItem deploy = IHdpCommon.API.createProgressMonitorItem("deploy", "Deploy", 1000);
		monitor.addItem(IHdpCommon.API.createProgressMonitorItem("initialize", "Initialize", 50));
		monitor.addItem(IHdpCommon.API.createProgressMonitorItem("prepare", "Prepare", 50));
		
		monitor.setReplaceItem(deploy);
		
		monitor.addItem(IHdpCommon.API.createProgressMonitorItem("final", "Final", 50));
	}
		
	/**
	 * The monitor is optional here. The builder is created only after the superclass has taken the
	 * runtime configuration.
	 */
	@Override
	final void initConfig(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpProgressMonitor monitor) throws HdpException, IOException
	{
		if(monitor != null)
			monitor.monitorLine("initialize");
		
		super.initConfig(runtimeConfig, monitor);

		builder = new MavenBuildRunner(runtimeConfig, MavenBuildRunner.Action.install);
	}
	
	/**
	 * Finds the modules that are already installed and builds the list of progress items for the
	 * projects still to build. It adds a "<module>.url" entry to versionMap for each module with a
	 * working version and retrieves each module's install file. It finishes by recording the
	 * absolute build directory for processModules.
	 */
	@Override
	final void prepareProject(List<String> profiles, Map<String, String> versionMap, List<String> excludedModules, IHdpProgressMonitor monitor) throws HdpException
	{
		logger.log(HdpLogger.FINEST, "prepareProject", "start");

		if(monitor != null)
			monitor.monitorLine("prepare");
	
		super.prepareProject(profiles, versionMap, excludedModules, monitor);
		
		// Demo runs skip every download module, so the list is never fetched and stays null.
		if(!demo)
			downloadModules = IHdpAdapter.API.getDownloadModules();
		
		// compute installed projects
		Map<String, String> modulesMap = new HashMap<String, String>();
		
		// Maps each module name to its working version. isRuntimeModuleInstalled then checks each
		// module against this map.
		IHdpRuntimeModuleWorkingCopy[] previousModules = runtimeConfig.getRuntimeModulesWorkingCopy();
		for(IHdpRuntimeModuleWorkingCopy m  : previousModules)
		{
			modulesMap.put(m.getName(), m.getWorkingVersion());			
		}
		
		List<String> installedProjects = new ArrayList<String>();
		IHdpRuntimeModuleWorkingCopy[] currentModules = runtimeConfig.getRuntimeModulesWorkingCopy();
		for(IHdpRuntimeModuleWorkingCopy module  : currentModules)
		{
			if(IHdpEngine.API.isRuntimeModuleInstalled(modulesMap, module))
			{
				String name = module.getName();
				logger.log(HdpLogger.FINEST, "getInstalledModules", "module name: " + name);
				installedProjects.add(module.getName());
			}
		}
		
		// calculate installed modules
		installedModules = computeInstalledModules(excludedModules, installedProjects);
		
		Map<String, String> installedProjectMap = new HashMap<String, String>();
		for(String name : installedModules)
		{
			installedProjectMap.put(name, name);
			logger.log(HdpLogger.FINEST, "buildProject", "Install  installed module: " + name);
		}
		
		// Progress items in build order: parent, then a download item for each download module
		// that is not installed, then a build item for each of them, then the install items. For
		// example, with download modules [x, y], y installed, and install modules [x, z], the
		// items are parent, download x, build x, install x, install z.
		List<IHdpProgressMonitorItem> projectItems = new ArrayList<IHdpProgressMonitorItem>();

		projectItems.add(IHdpCommon.API.createProgressMonitorItem("Building hdp_parent 1.0.0", "prepare", 100));
		
		if(!demo && downloadModules.length > 0)
		{
			for(String d : downloadModules)
			{					
				if(!installedProjectMap.containsKey(d))
				{
					projectItems.add(IHdpCommon.API.createProgressMonitorItem("Building hdp_download_" + d + " 1.0.0", "download " + d.toUpperCase(), 100));
				}
			}
			
			// The "build_" ids match the monitorLine("build_" + file) call in packageStep, so
			// package directory names are expected to equal download module names.
			for(String d : downloadModules)
			{					
				if(!installedProjectMap.containsKey(d))
				{
					projectItems.add(IHdpCommon.API.createProgressMonitorItem("build_" + d, "build " + d.toUpperCase(), 100));
				}
			}
		}
		
		for(String i : IHdpAdapter.API.getInstallModules())
		{
			// In demo mode an install module gets a progress item only if isAllowDemoRuntimeModule
			// accepts it; installed modules never get one.
			if(!installedProjectMap.containsKey(i) && (!demo || IHdpEngine.API.isAllowDemoRuntimeModule(i)))
			{
				logger.log(HdpLogger.FINEST, "buildProject", "Building hdp_install_" + i + " 1.0.0");
				projectItems.add(IHdpCommon.API.createProgressMonitorItem("Building hdp_install_" + i + " 1.0.0", "install " + i.toUpperCase(), 100));
			}
		}
		
		if(monitor != null)
			monitor.replaceItems(projectItems.toArray(new IHdpProgressMonitorItem[projectItems.size()]));
				
		IHdpRuntimeModuleWorkingCopy[] modules = runtimeConfig.getRuntimeModulesWorkingCopy();
		
		// Copies each named repository URL so getModuleDownloadUrl can resolve a module's URL name
		// to its base URL.
		Map<String, String> repoUrlMap = new HashMap<String, String>();
		String[] names = runtimeConfig.getUrlNames();
		for(String name : names)
		{
			String url = runtimeConfig.getUrl(name);
			logger.log(HdpLogger.FINEST, "prepareProject", "urlName: " + name + ", url: " + url);
			repoUrlMap.put(name, runtimeConfig.getUrl(name));
		}
		
		for(IHdpRuntimeModuleWorkingCopy module : modules)
		{
			String name = module.getName();
			String version = module.getWorkingVersion();
			// Only modules with a working version get a download URL. A module with no URL name
			// uses the configuration's default URL name.
			if(version != null)
			{
				String url = module.getUrlName();
				if(url == null)
				{
					url = runtimeConfig.getDefaultUrlName();
				}
				
				String cUrl = IHdpAdapter.API.getModuleDownloadUrl(repoUrlMap, name, version, url, module.getUrlPath(), module.getVersionPrefix(), module.getVersionSuffix());
				
				// Stored under the "<name>.url" key, so the builds that receive versionMap can
				// read it as a property.
				versionMap.put(name + ".url", cUrl);
	
				logger.log(HdpLogger.INFO, "prepareProject", name + ".url=" + cUrl);
			}
			
			// Each module's install file goes to <build>/install/<name>. This runs even when the
			// version is null, and an IOException aborts preparation with the module name in the
			// status.
			File file = new File(setup.getBuildDirectory(), "install" +  File.separator + name);
			
			try
			{
				IHdpAdapter.API.retrieveInstallFile(name, version, file);
			}
			catch(IOException e)
			{
				logger.log(HdpLogger.SEVERE, "prepareProject", "Fail to retreive install file on module: " + name + ", " + e.getMessage(), e);
				throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to retreive install file on module: " + name + ", " + e.getMessage(), e));				
			}
		}
		
		setup.cleanInstallDirectory();
		
		File buildRoot = setup.getBuildDirectory();
		
		MavenRuntime.getArchiveFile();
		
		// Stored as an absolute path because the later steps build their directories by string
		// concatenation.
		buildDirectory = MavenBuildRunner.toAbsolutePath(buildRoot);
		
		logger.log(HdpLogger.INFO, "prepareProject", "end");
	}

	/**
	 * Advances the monitor to the "final" item before delegating cleanup to the superclass.
	 */
	@Override
	final void cleanUp(IHdpProgressMonitor monitor) throws HdpException
	{
		if(monitor != null)
			monitor.monitorLine("final");
		
		if(builder != null)
			MavenBuildRunner.noOp();
		
		super.cleanUp(monitor);
	}

	/**
	 * Two phases. First, clean runs of the download and install builds, neither logged to file.
	 * Then the parent, download, package and install builds, with output.log and error.log opened
	 * under the runtime location's ".install" directory. An IOException is wrapped in an
	 * HdpException. The writers are closed in the finally block, and a close failure is only
	 * logged.
	 */
	@Override
	final void processModules(List<String> profiles, Map<String, String> versionMap, List<String> excludedModules, IHdpProgressMonitor monitor) throws HdpException
	{		
		String installDirectory = buildDirectory + "/install";
		logger.log(HdpLogger.INFO, "buildProject", "Install  build Directory: " + installDirectory);
		
		// clean download and install builds
		String[] targets = new String[]{"clean"};		
		// The clean pass on the download build runs only outside demo mode. It passes null
		// exclusions, so every download project is cleaned.
		if(!demo)
			downloadStep(monitor, buildDirectory, targets, profiles, null, versionMap);
		
		// Cleans the whole install build before the log files are opened, so the clean output is
		// not written to them.
		builder.run(installDirectory, targets, profiles, null, versionMap, null, null, monitor);
			
		File writeDirectory = new File(runtimeConfig.getRuntimeLocationDirectory(), ".install");
		
		Writer outWriter = null;
		Writer errorWriter = null;
		
		try
		{
			outWriter = HdpEngineFactory.createLogWriter(writeDirectory, "output.log", false);
			errorWriter = HdpEngineFactory.createLogWriter(writeDirectory, "error.log", true);
	
			// build parent
			parentStep(monitor, buildDirectory, profiles, versionMap, outWriter, errorWriter);
	
			// build download and package
			if(!demo)
			{
				// This time downloadStep runs with no targets, excluding the installed modules
				// that are also download modules, and the package step follows it.
				downloadStep(monitor, buildDirectory, null, profiles, installedModules, versionMap);
				packageStep(monitor, buildDirectory, versionMap, outWriter, errorWriter);
			}
			else
			{
				// In demo mode the download and package steps are skipped. Clearing
				// installedModules makes the install build below exclude nothing.
				installedModules = null;
			}
					
			// build install
			builder.run(installDirectory, null, profiles, installedModules, versionMap, outWriter, errorWriter, monitor);
			
			logger.log(HdpLogger.INFO, "buildProject", "Install build end");
		}
		catch(IOException e)
		{
			logger.log(HdpLogger.SEVERE, "process", "end fail: " + e.getMessage() + ", Fail: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail: " + e.getMessage(), e));							
		}
		finally
		{
			try
			{
				if(outWriter != null)
					outWriter.close();
			}
			catch(Exception e)
			{
				logger.log(HdpLogger.SEVERE, "buildProject", "Fail to close output stream");
			}
			
			try
			{
				if(errorWriter != null)
					errorWriter.close();
			}
			catch(Exception e)
			{
				logger.log(HdpLogger.SEVERE, "buildProject", "Fail to close error stream");
			}
		}
	}
	
	/**
	 * The result is every name in projectNames, in order and with duplicates kept, followed by
	 * each installed project that is neither in projectNames nor forced to download. For example,
	 * projectNames [a], installed [a, b, c] and forced [c] give [a, b]. prepareProject passes the
	 * excluded modules as projectNames, so excluded modules are treated as installed.
	 */
	private List<String> computeInstalledModules(List<String> projectNames, List<String> installedProjects) throws HdpException
	{
		logger.log(HdpLogger.FINEST, "makeInstalledModule", "list1: " + projectNames.size() + ", list2: " + installedProjects.size());
		List<String> installedModules = new ArrayList<String>();
		
		// compute install module
		
		// 1) modules from the project list
		for(String name1 : projectNames)
		{
			logger.log(HdpLogger.INFO, "makeInstalledModule", "Installed module: " + name1 + " from list1");
			installedModules.add(name1);
		}
		
		// 2) installed runtime modules, unless forced to download
		Set<String> fds = new HashSet<String>();
		// A null forceDownloadComponents leaves the set empty, so no installed project is dropped
		// for this reason.
		if(forceDownloadComponents != null)
		{
			for(String fd : forceDownloadComponents)
			{
				fds.add(fd);
				logger.log(HdpLogger.INFO, "makeInstalledModule", "forceDownloadComponents: " + fd);
			}
		}
		// Membership in projectNames is found by a linear scan, so the cost is the product of the
		// two list sizes.
		for(String name2 : installedProjects)
		{
			boolean exist = false;
			for(String name1 : projectNames)
			{
				if(name2.equals(name1))
					exist = true;
			}
			
			// only add installed module if not exist in the previous list
			if(!exist && !fds.contains(name2))
			{
				logger.log(HdpLogger.INFO, "makeInstalledModule", "Installed module: " + name2 + " from list2");
				installedModules.add(name2);
			}
		}
		
		logger.log(HdpLogger.INFO, "makeInstalledModule", "Installed module size: " + installedModules.size());

		return installedModules;
	}
	
	/**
	 * Runs the download build under <build>/download. When exclutedModules is null the build
	 * excludes nothing. Otherwise it excludes only the names that also appear in downloadModules.
	 * Always returns true; a failed build surfaces as the HdpException thrown by builder.run.
	 */
	private boolean downloadStep(IHdpProgressMonitor monitor, String buildDirectory, String[] cleanTargets, List<String> progressMessages, List<String> exclutedModules, Map<String, String> versionMap) throws HdpException
	{
		String downloadDirectory = buildDirectory + "/download";
		logger.log(HdpLogger.INFO, "download", "Download " + joinArray(cleanTargets) + " build Directory: " + downloadDirectory + " start");
		
		List<String> excludes = null;
		// Passing null rather than an empty list keeps "no exclusions" distinct for builder.run,
		// as the clean pass in processModules relies on.
		if(exclutedModules != null)
		{
			excludes = new ArrayList<String>();
			for(String e : exclutedModules)
			{
				boolean found = false;
				// Needs downloadModules to be non-null, which holds only after a non-demo
				// prepareProject.
				for(String d : downloadModules)
				{
					if(d.equals(e))
					{
						found = true;
						break;
					}
				}
				
				if(found)
				{
					logger.log(HdpLogger.INFO, "download", "Exclude Project: " + e);
					excludes.add(e);
				}
			}
		}
		
		builder.run(downloadDirectory, cleanTargets, progressMessages, excludes, versionMap, null, null, monitor);
		
		logger.log(HdpLogger.INFO, "download", "Download build end");
		return true;
	}
	
	/**
	 * The parent build runs with a fresh empty property map and no targets, profiles, exclusions
	 * or log writers.
	 */
	private void parentStep(IHdpProgressMonitor monitor, String buildDirectory, List<String> progressMessages, Map<String, String> versionMap, Writer outWriter, Writer errorWriter) throws HdpException
	{
		String parentDirectory = buildDirectory + "/parent";
		logger.log(HdpLogger.INFO, "parent", "Parent " + joinArray(null) + " build Directory: " + parentDirectory + " start");
		
		Map<String, String> vMap = new HashMap<String, String>();
		
		builder.run(parentDirectory, null, null, null, vMap, null, null, monitor);

		logger.log(HdpLogger.INFO, "parent", "Parent build end");
	}
	
	/**
	 * For each subdirectory of <build>/package that has a "<name>.version" entry in versionMap,
	 * reads the optional hdp_pom_launch.xml and builds the package. With a download_file and a
	 * launch file, the archive is built with Maven. With a download_file but no launch file,
	 * build.sh is run. In both cases the build is remote on Windows and local otherwise. Without a
	 * download_file, Maven runs on the directory itself. Each package gets its own combined
	 * writers, closed in finally. Any failure, including a failed close, throws and stops the
	 * remaining packages.
	 */
	private void packageStep(IHdpProgressMonitor monitor, String buildDirectory, Map<String, String> versionMap, Writer outWriter, Writer errorWriter) throws HdpException
	{
		String packageDirectory = buildDirectory + "/package";
		logger.log(HdpLogger.INFO, "packageStep", "Package build Directory: " + packageDirectory + " start");
		
		// An empty array stands in for a missing package directory, so the loop runs zero times.
		String[] packageFiles = new String[]{};
		
		File dir = new File(packageDirectory);
		if(dir.exists())
			packageFiles = dir.list();
		
		// Name-to-version map for packageRemoteMake, which uses it for the version argument and
		// for getMakeParameters.
		HashMap<String, String> moduleVersions = getModuleVersions();
		
		for(String file : packageFiles)
		{
			File packageDir = new File(packageDirectory + "/" + file);
			File fDownload = new File(packageDir, "download_file");
			// Directories without a version entry are skipped and only logged at FINEST level.
			String moduleVersion = versionMap.get(file + ".version");
			if(moduleVersion == null)
			{
				logger.log(HdpLogger.FINEST, "packageStep", "cannot find module version: " + file);
			}
			else
			{
				Writer outWriterC = null;
				Writer errorWriterC = null;
				
				try
				{
					// Each writer wraps the shared log file writer together with shellLogWriter
					// for this package only. Closing it in finally does not close the shared
					// writer passed in.
					outWriterC = HdpEngineFactory.createConsoleShellOutputWriter(outWriter, shellLogWriter);
					errorWriterC = HdpEngineFactory.createConsoleShellOutputWriter(errorWriter, shellLogWriter);
					
					monitor.monitorLine("build_" + file);
					
					File fLaunch = new File(packageDir, "hdp_pom_launch.xml");
					
					List<String> goals = new ArrayList<String>();
					List<String> profiles = new ArrayList<String>();
					List<String> modules = new ArrayList<String>();
					Map<String, String> properties = new HashMap<String, String>();
							
					String srcPath = null;
					// Without a launch file, goals, profiles and properties stay empty and srcPath
					// stays null, so the build falls back to the package directory with no goals.
					if(fLaunch.exists())
					{
						srcPath = parseLaunchFile(fLaunch, goals, profiles, properties, versionMap);
					}

					// download_file holds the name of the archive inside the package directory,
					// read as text by FileUtil.readFile.
					if(fDownload.exists())
					{
						String downloadFile = FileUtil.readFile(fDownload);
	
						File dFile = new File(packageDir, downloadFile);
						
						// The modules list passed on is always empty, because nothing in this
						// method fills it.
						if(fLaunch.exists())
						{
							if(IHdpEngine.API.isWindow())
							{
								RuntimeInstaller.buildRemotePackage(monitor, file, packageDir, downloadFile, srcPath, goals.toArray(new String[goals.size()]), profiles, modules, properties, outWriterC, errorWriterC);
							}
							else
							{
								packageDownloadMavenBuild(monitor, dFile, packageDir, srcPath, goals.toArray(new String[goals.size()]), profiles, modules, properties, outWriterC, errorWriterC);
							}
						}
						else
						{
							// Without a launch file the archive is passed to the module's build.sh
							// instead of to Maven.
							if(IHdpEngine.API.isWindow())
							{
								IHdpEnvConfiguration envConfiguration = IHdpCommon.API.getEnvConfiguration();
								String remoteWorkingDir = envConfiguration.getMakeServerWorkingDir();
								
								String targetPath = downloadFile;							
								String moduleName = file;
								File srcDir = packageDir;
								String remoteMake = remoteWorkingDir + "/Makes";
								
								packageRemoteMake(srcDir, targetPath, moduleName, moduleVersions, remoteMake, outWriterC, errorWriterC);
							}
							else
							{
								String moduleName = file;
								packageLocalMake(packageDir, downloadFile, moduleName, moduleVersion, outWriterC, errorWriterC);
							}
						}
					}
					else
					{
						// An absolute src_path replaces the package directory; a relative one is
						// appended to it. For example, "core" gives <build>/package/<name>/core.
						String moduleSrcDir = packageDirectory + "/" + file;
						if(srcPath != null)
						{
							if(srcPath.startsWith("/"))
							{
								moduleSrcDir = srcPath;
							}
							else
							{
								moduleSrcDir += "/" + srcPath;								
							}
						}
						packageMavenBuild(monitor, moduleSrcDir, goals.toArray(new String[goals.size()]), profiles, modules, properties, outWriterC, errorWriterC);
					}
				}
				catch(IOException e)
				{
					logger.log(HdpLogger.SEVERE, "packageMake", "Fail to run package: " + file, e);
					throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to run package: " + file, e));				
				}
				finally
				{
					try
					{
						if(outWriterC != null)
							outWriterC.close();
					}
					catch(Exception e)
					{
						logger.log(HdpLogger.SEVERE, "packageMake", "Fail to close output log writer: " + file, e);
						throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to close output log writer: " + file, e));				
					}
					
					try
					{
						if(errorWriterC != null)
							errorWriterC.close();
					}
					catch(Exception e)
					{
						logger.log(HdpLogger.SEVERE, "packageMake", "Fail to close error log writer: " + file, e);
						throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to close error log writer: " + file, e));		
					}
				}
			}
		}
				
		logger.log(HdpLogger.INFO, "packageStep", "Package build end");
	}
	
	/**
	 * Builds the package on the make server through RemoteEngine. Uploads and extracts the archive
	 * under Builds/<module>, runs Maven there, then copies each file listed in the local
	 * upload_files back into wDir. HdpException passes through unchanged, other exceptions are
	 * wrapped, and the engine is closed in every case.
	 */
	private static void buildRemotePackage(IHdpProgressMonitor monitor, String moduleName, File wDir, String targetPath, String srcPath, String[] goals, List<String> profiles, List<String> modules, Map<String, String> properties, Writer outWriter, Writer errorWriter) throws HdpException
	{
		IHdpEnvConfiguration envConfiguration = IHdpCommon.API.getEnvConfiguration();
		String remoteWorkingDir = envConfiguration.getMakeServerWorkingDir();
		
		String mavenRepoDir = remoteWorkingDir + "/.maven";
		String remoteBuildDirTop = remoteWorkingDir + "/Builds/" + moduleName;
		String remoteBuildDir = remoteBuildDirTop;
		
		RemoteEngine remoteEngine = null;
		
		try
		{
			// A relative src_path moves the remote build directory below the extracted tree. An
			// absolute one is still appended, giving e.g. Builds/m//abs.
			if(srcPath != null)
				remoteBuildDir = remoteBuildDir + "/" + srcPath;
			
			// copy target file - deploy
			File tmpDir = new File(wDir, "tmp");
			
			// The list of result files is read from the local package directory before anything
			// runs remotely, so upload_files must ship with the package.
			File uploadFileList = new File(wDir, "upload_files");
			String fileListContent = FileUtil.readFile(uploadFileList);
			
			String makeServerHost = envConfiguration.getMakeServerHost();
			int makeServerPort = envConfiguration.getMakeServerPort();
			String makeServerUser = envConfiguration.getMakeServerUser();
			String remoteJavaHome = envConfiguration.getMakeServerJavaHome();
			
			// The remote Maven repository lives in ".maven" under the make server working
			// directory and is shared by all modules built there.
			remoteEngine = new RemoteEngine(tmpDir, outWriter, errorWriter, remoteJavaHome, mavenRepoDir, remoteBuildDirTop, null, 
					makeServerHost, makeServerPort, makeServerUser, null);		
			remoteEngine.uploadAndExtract(new File(wDir, targetPath));
			remoteEngine.run(remoteBuildDir, goals, profiles, modules, properties, outWriter, errorWriter, monitor);
			
			// Each line is trimmed and blank lines are skipped, so "a.jar\r\n\n" yields the single
			// path a.jar, relative to the remote build directory.
			String[] files = fileListContent.split("\n");
			for(String f : files)
			{
				f = f.trim();
				
				if(f.length() != 0)
				{
					logger.log(HdpLogger.FINEST, "packageDownloadRemoteMavenBuild", "copy file from remote: " + f);
					remoteEngine.copyFileFromRemote(remoteBuildDir + "/" + f, wDir);
				}
			}
		}
		catch(HdpException e)
		{
			throw e;
		}		
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packageDownloadRemoteMavenBuild", "Fail to build remote package: " + targetPath, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to build remote package: " + targetPath, e));				
		}
		finally
		{
			if(remoteEngine != null)
				remoteEngine.close();
		}
	}
	
	/**
	 * Unpacks the gzip archive into "<archive name>.tar" beside it, untars that into wDir, then
	 * runs Maven in wDir or in the src_path resolved against it. Non-HdpException failures are
	 * wrapped with the archive path.
	 */
	private void packageDownloadMavenBuild(IHdpProgressMonitor monitor, File dFile, File wDir, String srcPath, String[] goals, List<String> profiles, List<String> modules, Map<String, String> properties, Writer outWriter, Writer errorWriter) throws HdpException
	{
		logger.log(HdpLogger.INFO, "packageDownloadMavenBuild", "Pack build download file: " + dFile.getAbsolutePath() + " start");
		
		try
		{
			File tFile = new File(wDir, dFile.getName() + ".tar");
			FileUtil.ungzip(dFile, tFile);
			FileUtil.untar(tFile, wDir);
			
			String moduleSrcDir = wDir.getAbsolutePath();
			// Same rule as in packageStep: an absolute src_path replaces wDir, a relative one is
			// appended.
			if(srcPath != null)
			{
				if(srcPath.startsWith("/"))
				{
					moduleSrcDir = srcPath;
				}
				else
				{
					moduleSrcDir += "/" + srcPath;								
				}
			}
			
			packageMavenBuild(monitor, moduleSrcDir, goals, profiles, modules, properties, outWriter, errorWriter);
		}
		catch(HdpException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packageMavenBuild", "Fail to build download file: " + dFile.getAbsolutePath(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to build download file: " + dFile.getAbsolutePath(), e));				
		}
		logger.log(HdpLogger.INFO, "packageDownloadMavenBuild", "Pack build download file end");
	}

	/**
	 * Runs the builder with the launch file's goals, profiles and properties. HdpException is
	 * rethrown as is, and other exceptions are wrapped with the directory in the message.
	 */
	private void packageMavenBuild(IHdpProgressMonitor monitor, String packageDirectory, String[] goals, List<String> profiles, List<String> modules, Map<String, String> properties, Writer outWriter, Writer errorWriter) throws HdpException
	{		
		logger.log(HdpLogger.INFO, "packageMavenBuild", "Pack build Directory: " + packageDirectory + " start");

		try
		{
			logger.log(HdpLogger.INFO, "packageMavenBuild", "Pack src build Directory: " + packageDirectory);
			builder.run(packageDirectory, goals, profiles, modules, properties, outWriter, errorWriter, monitor);
		}
		catch(HdpException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packageMavenBuild", "Fail to build package: " + packageDirectory, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to build package: " + packageDirectory, e));				
		}

		logger.log(HdpLogger.INFO, "packageMavenBuild", "Pack build end");
	}
	
	/**
	 * Returns an already opened shell; the caller must close it. moduleName is only logged.
	 */
	private static ISshShell createSshShell(String moduleName, Writer outWriter, Writer errorWriter) throws Exception
	{
		logger.log(HdpLogger.FINEST, "createSshShell", "moduleName: " + moduleName);
		
		IHdpEnvConfiguration envConfiguration = IHdpCommon.API.getEnvConfiguration();
		String makeServerHost = envConfiguration.getMakeServerHost();
		int makeServerPort = envConfiguration.getMakeServerPort();
		String makeServerUser = envConfiguration.getMakeServerUser();
		
		ISshShell shell = IHdpEngine.API.createSshShell(makeServerHost, makeServerPort, makeServerUser, null, outWriter, errorWriter);
		shell.open();
		
		return shell;
	}
	
	/**
	 * Runs a module's build.sh on the make server over SSH. Recreates the remote Makes directory,
	 * copies the package directory into it, and runs the script. It then fetches upload_files from
	 * the remote and copies back each file it lists. The shell is closed in finally, and a failed
	 * close is only logged.
	 */
	private void packageRemoteMake(File srcDir, String targetPath, String moduleName, HashMap<String, String> moduleVersions, String remoteMake, Writer outWriter, Writer errorWriter) throws HdpException
	{
		logger.log(HdpLogger.FINEST, "packageRemoteMake", "start with " + moduleName);
		
		ISshShell shell = null;
		
		try
		{
			shell = createSshShell(moduleName, outWriter, errorWriter);

			// Removing and recreating the directory first leaves no files from a previous module
			// or run in it.
			shell.rm(new ShellOptions(new String[]{"-f", "-r"}), new String[]{remoteMake});
			shell.mkdir(new ShellOptions(new String[]{"-p"}), new String[]{remoteMake});
			
			logger.log(HdpLogger.FINEST, "packageRemoteMake", "copyFileToRemote: " + srcDir.getAbsolutePath());
			// The script path below is remoteMake/<moduleName>, which relies on srcDir being named
			// after the module, as packageStep's package directories are.
			shell.copyDirectoryToRemote(srcDir, remoteMake);
			
			IHdpEnvConfiguration envConfiguration = IHdpCommon.API.getEnvConfiguration();
			String remoteJdkHome = envConfiguration.getMakeServerJavaHome();
			String version = moduleVersions.get(moduleName);
			// The target path and the version are single-quoted, but the JDK home and the extra
			// parameters from getMakeParameters are appended as they are, separated by spaces.
			String cmd = "bash " + remoteMake + "/" + moduleName + "/build.sh " + remoteJdkHome + " " + shellQuote(targetPath) + " " + shellQuote(version);
			
			String[] parameters = IHdpAdapter.API.getMakeParameters(moduleName, moduleVersions);
			
			if(parameters != null)
			{
				for(String p : parameters)
				{
					cmd += " " + p;
				}
			}
			
			logger.log(HdpLogger.FINEST, "packageRemoteMake", "execute cmd: " + cmd);

			shell.command(null, cmd);	
			
			// copy all package files back
			String remoteFileList = remoteMake + "/" + moduleName + "/upload_files";
			// Unlike buildRemotePackage, the file list is produced by the remote build and fetched
			// before it is read locally.
			shell.copyFileFromRemote(remoteFileList, srcDir);
			
			File uploadFileList = new File(srcDir, "upload_files");
			String fileListContent = FileUtil.readFile(uploadFileList);
			logger.log(HdpLogger.FINEST, "packageRemoteMake", "fileConent: " + fileListContent);

			// Lines are not trimmed here; only empty lines are skipped. Each listed path is
			// fetched from the remote module directory into srcDir.
			String[] files = fileListContent.split("\n");
			for(String f : files)
			{
				if(f.length() != 0)
				{
					remoteFileList = remoteMake + "/" + moduleName + "/" + f;
					logger.log(HdpLogger.FINEST, "packageRemoteMake", "copyFileFromRemote: " + remoteFileList + ", " + srcDir.getAbsolutePath());
					shell.copyFileFromRemote(remoteFileList, srcDir);
					File f1 = new File(srcDir, f);
					logger.log(HdpLogger.FINEST, "packageRemoteMake", "file: " + f1.getAbsolutePath() + ", exist: " + f1.exists());					
				}
			}
		}
		catch(HdpException e)
		{
			throw e;
		}		
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packageRemoteMake", "Fail to make file: " + moduleName, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to make file: " + moduleName, e));				
		}
		finally
		{
			try
			{
				if(shell != null)
					shell.close();
			}
			catch(Exception e)
			{
				logger.log(HdpLogger.SEVERE, "packageRemoteMake", "Fail to close ssh shell: " + moduleName, e);
			}
			
			logger.log(HdpLogger.FINEST, "packageRemoteMake", "end");
		}
	}
		
	/**
	 * Parses the launch XML. It appends non-empty goal and profile values to the given lists and
	 * adds properties to the given map, then returns the src_path value. Any failure becomes an
	 * HdpException naming the file.
	 */
	private static String parseLaunchFile(File fLaunch, List<String> goals, List<String> profiles, Map<String, String> properties, Map<String, String> versionMap) throws HdpException
	{
		InputStream is = null;
		
		try
		{
			is = new FileInputStream(fLaunch);
			InputSource inputSource = new InputSource(is);			
			Document doc = XmlUtil.getDocumentBuilder().parse(inputSource);
			// The stream is closed and nulled right after parsing, so the finally block only
			// closes it when parsing failed.
			is.close();
			is = null;
			
			String srcPath = XmlUtil.getSubNodeValue(doc.getDocumentElement(), "src_path");
			
			// The goals element is read without a null check, unlike profiles and properties. A
			// launch file without it ends up in the catch block.
			Element eGoals = (Element)XmlUtil.getNode(doc.getDocumentElement(), "goals");			
			Iterator goalIt = XmlUtil.getNodeIterator(eGoals, "goal");
			while(goalIt.hasNext())
			{
				Element eGoal = (Element)goalIt.next();
				String goal = XmlUtil.getNodeValue(eGoal);
				if(goal != null && goal.length() > 0)
				{
					logger.log(HdpLogger.FINEST, "packBuild", "goal: " + goal);
					goals.add(goal);
				}
			}

			Element eProfiles = (Element)XmlUtil.getNode(doc.getDocumentElement(), "profiles");	
			if(eProfiles != null)
			{		
				Iterator pIt = XmlUtil.getNodeIterator(eProfiles, "profile");
				while(pIt.hasNext())
				{
					Element ePrf = (Element)pIt.next();
					String profile = XmlUtil.getNodeValue(ePrf);
					if(profile != null && profile.length() > 0)
					{
						logger.log(HdpLogger.FINEST, "packBuild", "profile: " + profile);
						profiles.add(profile);
					}
				}
			}
			
			Element eProperties = (Element)XmlUtil.getNode(doc.getDocumentElement(), "properties");	
			if(eProperties != null)
			{		
				Iterator pIt = XmlUtil.getNodeIterator(eProperties, "property");
				while(pIt.hasNext())
				{
					Element eProperty = (Element)pIt.next();
					String name = XmlUtil.getSubNodeValue(eProperty, "name");
					String value = XmlUtil.getSubNodeValue(eProperty, "value");
					String defaultValue = XmlUtil.getSubNodeValue(eProperty, "defaultValue");
					
					logger.log(HdpLogger.FINEST, "packBuild", "property, name: " + name + ", value: " + value + ", defaultValue: " + defaultValue);
					if(name != null)
					{
						if(value != null)
						{
							// Replaces each ${name} with versionMap's value, or with the empty
							// string if there is none. For example, "v${a}-${b}" with a=1 and b
							// missing becomes "v1-". The search resumes two characters after the
							// last match. An unterminated "${" stops substitution and leaves the
							// rest unchanged.
							int vIndexS = value.indexOf("${");
							while(vIndexS >= 0)
							{
								int vIndexE = value.indexOf("}", vIndexS + 2);
								if(vIndexE < 0)
									break;
								
								String vName = value.substring(vIndexS + 2, vIndexE);
								String vValue = versionMap.get(vName);								
								if(vValue == null)
								{
									// if version not found, use empty
									vValue = "";
								}
									
								String old = value;
								
								value = value.substring(0, vIndexS) + vValue + value.substring(vIndexE+1);
								logger.log(HdpLogger.FINEST, "packBuild", "replace variable, name: " + vName + ", from: " + old + ", to: " + value);

								vIndexS = value.indexOf("${", vIndexS + 2);
							}
						}
						
						// A value that is missing or empties out after substitution falls back to
						// defaultValue. If that is also empty, the property is left out.
						if(value == null || value.length() == 0)
						{
							value = defaultValue;
						}
					
						if(value != null && value.length() != 0)
						{
							logger.log(HdpLogger.FINEST, "packBuild", "add property, name: " + name + ", value: " + value);
							properties.put(name, value);
						}
					}
				}
			}
			
			return srcPath;

		}
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packBuild", "Fail read launch file: " + fLaunch.getAbsolutePath(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail read launch file: " + fLaunch.getAbsolutePath(), null));				
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(Exception e2)
			{
			}
		}
	}
	
	/**
	 * Runs the package's build.sh locally with the JDK working directory, the archive name and the
	 * module version, each shell-quoted. A non-zero exit code is turned into an HdpException.
	 */
	private void packageLocalMake(File packageDir, String downloadFile, String moduleName, String moduleVersion, Writer outWriter, Writer errorWriter) throws HdpException
	{		
		logger.log(HdpLogger.FINEST, "packageLocalMake", "start with " + moduleName);
		
		String cmd = null;
		
		try
		{
			File bf = runtimeConfig.getJDKLocalWorkingDir();			
			
			String buildHome = bf.getAbsolutePath();
			// The canonical path resolves links and relative segments, so the script is addressed
			// by a full path.
			String buildDir = packageDir.getCanonicalPath();
			
			cmd = "bash " + shellQuote(buildDir + "/build.sh") + " " + shellQuote(buildHome) + " " + shellQuote(downloadFile) + " " + shellQuote(moduleVersion);
			
			ILocalShell shell = ShellFactory.createLocalShell(outWriter, errorWriter);
			// The command goes through the local shell as one script string, which is why every
			// argument was quoted.
			if (shell.executeScript(cmd, null) != 0)
				throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to make file: " + moduleName, null));
		}
		catch(HdpException e)
		{
			throw e;
		}		
		catch(Exception e)
		{
			logger.log(HdpLogger.SEVERE, "packageLocalMake", "Fail to make file: " + moduleName, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to make file: " + moduleName, e));				
		}
		finally
		{
			logger.log(HdpLogger.FINEST, "packageLocalMake", "end");
		}
	}
	
	/**
	 * Maps module name to working version and skips modules with no version. If two modules share
	 * a name, the later one wins.
	 */
	private HashMap<String, String> getModuleVersions() 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		IHdpRuntimeModuleWorkingCopy[] modules = runtimeConfig.getRuntimeModulesWorkingCopy();
		
		for(IHdpRuntimeModuleWorkingCopy module : modules)
		{
			String name = module.getName();
			
			String version = module.getWorkingVersion();
			if(version != null)
			{
				map.put(name, version);
				logger.log(HdpLogger.INFO, "getModuleVersions", "Module: " + name + " version:" + version);
			}
		}

		return map;
	}
		
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
	 * it literally. For example, it's becomes 'it'\''s'. A null value becomes 'null' through
	 * String.valueOf.
	 */
	static String shellQuote(String value)
	{
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * Formats an array for logging: {"clean"} gives "[clean]", an empty array gives "[]", and null
	 * gives "(null)".
	 */
	private static String joinArray(String[] array)
	{
		if(array == null)
		{
			return "(null)";
		}
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("[");
		for(int i = 0; i < array.length; i++)
		{
			if(i > 0)
				builder.append(",");
			builder.append(array[i]);
		}
		builder.append("]");
		
		return builder.toString();
	}	
}
