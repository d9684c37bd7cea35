/*
 * Installs the shell tool by fetching tool jars into the build directory's tool folder and running
 * a Maven build there, with the runner in its deploy action. The lifecycle mirrors the module
 * install: start registers four weighted progress items, initConfig creates the runner,
 * prepareProject sets the build directory and retrieves the jars, and processModules runs a clean
 * build followed by a build with null goals in the same folder. initConfig and prepareProject must
 * therefore run before processModules.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class ToolInstallRuntime extends AbstractRuntimeProcess {

	private static final transient HdpEngineLogger logger = new HdpEngineLogger(ToolInstallRuntime.class);

	private MavenBuildRunner builder;

	private String buildDirectory;
	
	public ToolInstallRuntime() {
		logger.log( HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	final void start( IHdpProgressMonitor monitor ) {
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "initialize", "Initialize", 100 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "prepare", "Prepare", 100 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "install", "Install Shell Tool", 1000 ));
    		monitor.addItem( IHdpCommon.API.createProgressMonitorItem( "final", "Final", 100 ));
	}

	@Override
	final void initConfig(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpProgressMonitor monitor) throws HdpException, IOException {
		monitor.monitorLine("initialize");
		super.initConfig(runtimeConfig, monitor);

		builder = new MavenBuildRunner(runtimeConfig, MavenBuildRunner.Action.deploy);
		File dir = IHdpEngine.API.getMavenRepositoryDirectory();
		if( null == dir ) logger.log( HdpLogger.WARNING, "init", "Maven repoistory directory does not set");
		if( null != dir ) builder.setLocalRepository(dir);
	}

	@Override
	final void prepareProject( List<String> profiles, Map<String, String> props, List<String> excludedModules, IHdpProgressMonitor monitor ) throws HdpException {
		logger.log( HdpLogger.FINEST, "prepareProject", "start");
		monitor.monitorLine( "prepare");
		super.prepareProject( profiles, props, excludedModules, monitor);

		File parent = setup.getBuildDirectory();
		MavenRuntime.getArchiveFile();
		
		this.buildDirectory = MavenBuildRunner.toAbsolutePath( parent);

		// This is the same folder that processModules builds in, since buildDirectory is the
		// absolute form of this parent; mkdirs also creates any missing parent folders.
		File toolDir = new File( setup.getBuildDirectory(), "tool");
		if( !toolDir.exists()) toolDir.mkdirs();
		
		try {
			// The toolSourceCode permission sets the flag passed to retrieveToolJars.
			boolean isSource = IHdpEngine.API.isPermitted( "toolSourceCode");
			IHdpEngine.API.retrieveToolJars( toolDir, isSource);
		} catch( Exception ex) {
			String msg = ex.getMessage();
			if( null == msg) msg = ex.getClass().getName();
			logger.log( HdpLogger.SEVERE, "prepareProject", "Fail to retrieve tool, "+msg, ex);
			throw new HdpException( new HdpStatus( HdpStatus.ERROR, 0, " Fail to retrieve tool, "+msg, ex));
		}
		logger.log( HdpLogger.FINEST, "prepareProject", "end");
	}

	@Override
	final void cleanUp(IHdpProgressMonitor monitor) throws HdpException {
		monitor.monitorLine( "final");
		// builder is null if initConfig never ran, so the guard keeps cleanup from failing in that
		// case.
		if( null != builder ) builder.noOp();

		super.cleanUp(monitor);
	}

	@Override
	final void processModules( List<String> profiles, Map<String, String> props, List<String> excludedModules, IHdpProgressMonitor monitor ) throws HdpException {
		String buildDir = buildDirectory + "/tool";
		logger.log( HdpLogger.FINEST, "run", "Tool build Directory: "+buildDir);

		monitor.monitorLine( "install");
		
		builder.run( buildDir, new String[]{ "clean"}, null, null, props, null, null, monitor);

		builder.run( buildDir, null, null, null, props, null, null, monitor);
		logger.log( HdpLogger.FINEST, "run", "install tool successfully");
	}
}
