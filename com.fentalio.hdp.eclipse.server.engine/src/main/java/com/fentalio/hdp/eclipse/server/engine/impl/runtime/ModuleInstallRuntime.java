/*
 * Installs a runtime module by running a Maven build, with the runner in its install action, under
 * the build directory's moduleInstall folder. start registers four weighted progress items, and
 * each later phase marks its own item. initConfig creates the build runner, and prepareProject
 * computes the build directory and merges adapter-supplied properties into props, so both must run
 * before processModules, which uses those fields. The distribution names and files given to the
 * constructor are matched against the module's distributions to tell the adapter which artifacts
 * were supplied locally.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDistribution;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDistribution;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ModuleInstallRuntime extends AbstractRuntimeProcess {

	private static final transient HdpEngineLogger logger = new HdpEngineLogger(ModuleInstallRuntime.class);

	/**
	 * Used only to resolve version placeholders in distribution file names.
	 */
	private Map<String, String> properties;

	private IHdpRuntimeModuleWorkingCopy moduleWorkingCopy;

	private String[] distributionNames;

	private File[] distributionFiles;

	/**
	 * Created in initConfig and null until then, which cleanUp checks for.
	 */
	private MavenBuildRunner builder;

	/**
	 * Absolute build directory set by prepareProject; processModules appends /moduleInstall to it.
	 */
	private String buildDirectory;
	
	/**
	 * distributionNames and files are parallel arrays: files[i] is the local copy for
	 * distributionNames[i] and may be null when that distribution was not supplied.
	 */
	public ModuleInstallRuntime( Map<String, String> properties, IHdpRuntimeModuleWorkingCopy moduleWorkingCopy, 
					String[] distributionNames, File[] files) {
		logger.log( HdpLogger.FINEST, "CONSTRUCT", "");
		this.properties = properties;
		this.moduleWorkingCopy = moduleWorkingCopy;
		this.distributionNames = distributionNames;
		this.distributionFiles = files;
	}
	
	@Override
	final void start( IHdpProgressMonitor monitor ) {
    		// The weights give install 1000 of the 1300 total, so the build dominates the reported
    		// progress.
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "initialize", "Initialize", 100 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "prepare", "Prepare", 100 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "install", "Install", 1000 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "final", "Final", 100 ));
	}
	
	@Override
	final void initConfig(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpProgressMonitor monitor) throws HdpException, IOException {
		monitor.monitorLine("initialize");
		super.initConfig(runtimeConfig, monitor);

		builder = new MavenBuildRunner(runtimeConfig, MavenBuildRunner.Action.install);
		// Without a configured repository directory, setLocalRepository is not called and only a
		// warning is logged.
		File dir = IHdpEngine.API.getMavenRepositoryDirectory();
		if( null == dir ) logger.log( HdpLogger.WARNING, "init", "Maven repoistory directory does not set");
		if( null != dir ) builder.setLocalRepository(dir);

	}

	@Override
	final void prepareProject( List<String> profiles, Map<String, String> props, List<String> excludedModules, IHdpProgressMonitor monitor ) throws HdpException {
		logger.log( HdpLogger.FINEST, "prepareProject", "start");
		monitor.monitorLine("prepare");
		super.prepareProject( profiles, props, excludedModules, monitor);

		// Keys are distribution file names after placeholder resolution, so distributionNames
		// entries must use the resolved form to be found; two distributions resolving to the same
		// name keep the later one.
		HashMap<String, IHdpRuntimeDistribution> distKeys = new HashMap<String, IHdpRuntimeDistribution>();
		for( IHdpRuntimeDistribution dist: moduleWorkingCopy.getDistributions()) {
			String key = RuntimeInstallFiles.resolveVersionPlaceholders( properties, dist.getFileName());
			distKeys.put( key, dist);
		}
		String moduleName = moduleWorkingCopy.getName();
		String moduleVersion = moduleWorkingCopy.getWorkingVersion();
		logger.log( HdpLogger.FINEST, "prepareProject", "files; "+distributionNames.length);
		List<DistributionInfo> distributions = new ArrayList<DistributionInfo>();
		for( int i = 0; i < distributionNames.length; i++) {
			// Entries whose file is null are skipped, so only locally supplied distributions reach
			// the adapter, each with its absolute path plus artifact id, classifier and type.
			if( distributionFiles[i] != null) {
				String localPath = distributionFiles[ i].getAbsolutePath();
				IHdpRuntimeDistribution rdist = distKeys.get( distributionNames[ i]);
				distributions.add( new DistributionInfo( localPath, rdist.getArtifactId(), rdist.getClassifier(), rdist.getType()));
			}
		}
		Map<String, String> extProps = new HashMap<String, String>();
		IHdpAdapterDistribution[] dists = distributions.toArray( new IHdpAdapterDistribution[distributions.size()]);
		// The adapter fills extProps and may add to profiles; the result is merged into the
		// caller's props below.
		IHdpAdapter.API.retrieveInstallModuleProjectSetting( moduleName, moduleVersion, dists, extProps, profiles);
		for( String key: extProps.keySet()) {
			String val = extProps.get( key);
			logger.log( HdpLogger.FINEST, "prepareProject", "prop name:" + key+ ", value: "+ val);
		}
		// Adapter values override any caller property with the same key.
		props.putAll( extProps);

		File parent = setup.getBuildDirectory();
		MavenRuntime.getArchiveFile();
	
		this.buildDirectory = MavenBuildRunner.toAbsolutePath( parent);
		logger.log( HdpLogger.FINEST, "prepareProject", "end");
	}

	@Override
	final void cleanUp(IHdpProgressMonitor monitor) throws HdpException {
		monitor.monitorLine( "final");
		if( null != builder ) builder.noOp();

		super.cleanUp(monitor);
	}

	@Override
	final void processModules( List<String> profiles, Map<String, String> props, List<String> excludedModules, IHdpProgressMonitor monitor ) throws HdpException {
		String buildDir = buildDirectory + "/moduleInstall";
		logger.log( HdpLogger.FINEST, "run", "Module build Directory: "+buildDir);

		monitor.monitorLine( "install");

		// A clean run comes first, then a run with null goals, both with the same properties and
		// null writers.
		builder.run( buildDir, new String[]{ "clean"}, null, null, props, null, null, monitor);

		builder.run( buildDir, null, null, null, props, null, null, monitor);
		logger.log( HdpLogger.FINEST, "run", "install module successfully");
	}
}
