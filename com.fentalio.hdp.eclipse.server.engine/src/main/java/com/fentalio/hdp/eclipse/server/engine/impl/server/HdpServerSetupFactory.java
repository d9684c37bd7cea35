/*
 * Deploys server setup across the nodes of a runtime configuration and reports progress.
 * deployServer first relabels the progress monitor through labelMonitorDeployServer, which builds
 * items in the same reverse node order and with the same "prepare setup <host>" ids that the
 * deploy loop later marks. Each node gets a local or remote host setup executor and an
 * adapter-created server setup built from a shared ServerConfigContext. After all nodes are done,
 * the context's info items are stored on the configuration, and external clusters skip all of
 * this.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupExecutor;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HdpServerSetupFactory {


	private static final transient HdpEngineLogger logger = new HdpEngineLogger(HdpServerSetupFactory.class);

	/**
	 * Builds the progress items: for each node, one prepare item and one item per enabled module
	 * deployed there, followed by a finalize item; the list replaces the monitor's items.
	 */
	private static void labelMonitorDeployServer( IHdpProgressMonitor monitor, 
						IHdpServerConfigurationWorkingCopy configuration) {
		logger.log( HdpLogger.FINEST, "labelMonitorDeployServer", "start");
		IHdpRuntimeConfiguration runtimeConfig = configuration.getRuntimeConfiguration();
		if( runtimeConfig.getInstallType().isExternalCluster()) {
			return;
		}
		// Maps enabled module names to descriptions; modules that are disabled or not in the
		// server configuration get no item because their lookup returns null.
		Map<String, String> moudleNames = new HashMap<String, String>();
		for( IHdpServerModuleWorkingCopy module : configuration.getServerModulesWorkingCopy()) {
			if(module.isEnable()) moudleNames.put( module.getRuntimeModule().getName(), module.getRuntimeModule().getDescription());
		}

		List<IHdpProgressMonitorItem> items = new ArrayList<IHdpProgressMonitorItem>();
		IHdpRuntimeDeployConfiguration[] configs = runtimeConfig.getRuntimeDeployConfigurations();
		// Walks from the last configuration down to match the deploy order; e.g. with nodes A and
		// B, the items run B then A.
		for( int i = configs.length-1; i >= 0; i--) {
			IHdpRuntimeDeployConfiguration config = configs[i];
			IHdpRuntimeDeployNode node = config.getRuntimeDeployNode();
			String host = node.getHost();
			items.add( IHdpCommon.API.createProgressMonitorItem( "prepare setup "+host, "Prepare setup for "+host, 100));
			for( IHdpRuntimeDeployModule module: config.getDeployMouldes()) {
				String name = module.getModuleName();
				String desc = moudleNames.get( name);
				if( desc == null) continue;
				items.add( IHdpCommon.API.createProgressMonitorItem( "setup "+name+" on "+host, "Setup "+desc+" on "+host, 100));
			}
		}
		items.add( IHdpCommon.API.createProgressMonitorItem( "Finalize setup", "finalize setup", 100));
		monitor.replaceItems( items.toArray( new IHdpProgressMonitorItem[items.size()]));
		logger.log( HdpLogger.FINEST, "labelMonitorDeployServer", "end");
	}

	/**
	 * Deploys server setup to every node, last configuration first; the result is null, or an
	 * error status when the setup failed.
	 */
	public static HdpStatus deployServer( boolean force, IHdpServerConfigurationWorkingCopy configuration, IHdpProgressMonitor monitor) {

		try {
			IHdpRuntimeConfiguration runtimeConfig = configuration.getRuntimeConfiguration();
			// Returns before touching the monitor or the file system.
			if( runtimeConfig.getInstallType().isExternalCluster()) {
				logger.log( HdpLogger.FINEST, "deployServer", "end deploy with external cluster");
				return null;
			}

			logger.log( HdpLogger.FINEST, "deployServer", "start");	
			labelMonitorDeployServer( monitor, configuration);

			monitor.monitorLine( "init_setup");
			File runtimePath = runtimeConfig.getRuntimeLocationDirectory();
	
			File localPath = configuration.getLocalDirectory();
			// Temporary folder under the runtime location, handed to remote executors.
			File tmpPath = new File( runtimePath, ".tmp");
			if( !localPath.exists()) localPath.mkdirs();
			if( !tmpPath.exists()) tmpPath.mkdirs();

	
			// The same context is passed to every node's setup config, and its info items are read
			// once after the loop.
			ServerConfigContext ctx = new ServerConfigContext( configuration);
			IHdpRuntimeDeployConfiguration[] runtimeDeployConfigs = runtimeConfig.getRuntimeDeployConfigurations();
			logger.log( HdpLogger.FINEST, "deployServer", "Remote Configurations: "+runtimeDeployConfigs.length);
			for( int i = runtimeDeployConfigs.length-1; i >= 0; i--) {
				IHdpRuntimeDeployConfiguration config = runtimeDeployConfigs[i];
				IHdpRuntimeDeployNode n = config.getRuntimeDeployNode();
				String host = n.getHost();
				IHdpHostSetupExecutor executor = null;
				try {
					// Local nodes use the canonical runtime path and the local server directory;
					// remote nodes use paths on the remote host and also pass the node's profile
					// script, which local nodes leave null.
					if( !n.isRemote()) {	
						
						logger.log( HdpLogger.FINEST, "deployServer", "start deploy local server, host: "+host);

						monitor.monitorLine( "prepare setup "+host);
						executor = new HostSetupExecutor( runtimeConfig.needCygwin());

						String cpath = runtimePath.getCanonicalPath();
						String dpath = configuration.getLocalServerDirectory().getAbsolutePath();
	
						// The local setup uses the deploy configuration for this index.
						HdpHostSetupConfig hostSetupConfig = new HdpHostSetupConfig( ctx, config,
									cpath, dpath, host, null);
						hostSetupConfig.init();
						// On cygwin, cygwin_setup.sh under the runtime's sbin runs with the local
						// directory as its argument; only a positive exit status is logged, and
						// setup continues either way.
						if( runtimeConfig.needCygwin()) {
							String cygwinFile = cpath + "/sbin/cygwin_setup.sh";
							String flocal = localPath.getCanonicalPath();

							// standard output and error go to the same writer
							StringWriter out = new StringWriter();
							// Output and errors share one writer, so the logged message shows
							// both.
							ILocalShell shell = HdpEngineFactory.createHdpLocalShell( out, out);
							logger.log( HdpLogger.FINEST, "deployServer", "call cygwin setup: "+cygwinFile+" '"+flocal+"'");
							int status = shell.executeScript( new String[]{ cygwinFile, flocal}, null);
							if( status > 0) {
								logger.log( HdpLogger.SEVERE, "deployServer", "Fail to call cygwin setup with exit code: "+ status +", "+out.toString());
							}
						}
						IHdpAdapter.API.createServerSetup( executor, force, hostSetupConfig)
							.deploy( HdpEngineFactory.createAdapterMonitor( monitor));
						logger.log( HdpLogger.FINEST, "deployServer", "end deploy local server");
					} else {
						IHdpRuntimeDeployRemoteNode remoteNode = (IHdpRuntimeDeployRemoteNode) n;
						logger.log( HdpLogger.FINEST, "deployServer", "start deploy "+ remoteNode.getHost() +" server");	

						// Local staging folder for each remote host, e.g. <local>/remote/node1.
						File remoteDeployfPath = new File( localPath, "remote" + File.separator + host);
	
						String remoteRuntimePath = remoteNode.getRuntimeRemoteDeployPath();
						String remoteServerPath = configuration.getRemoteServerDeployPath( remoteNode);
						// The remote runtime path gets /local appended, e.g. /opt/rt becomes
						// /opt/rt/local.
						executor = new RemoteHostSetup( remoteNode,
								 new File( runtimePath, "remote"), 
								remoteDeployfPath, remoteRuntimePath + "/local", remoteServerPath, tmpPath);
							
						logger.log( HdpLogger.FINEST, "deployServer", "start deploy deployConfig, runtimePath: "+
								remoteRuntimePath+", serverPath: "+ remoteServerPath);

						monitor.monitorLine( "prepare setup "+host);
	
						String profileScript = remoteNode.getRemoteProfileScript();
						HdpHostSetupConfig hostSetupConfig = new HdpHostSetupConfig( ctx, config,
									remoteRuntimePath, remoteServerPath, host, profileScript);
						hostSetupConfig.init();
						IHdpAdapter.API.createServerSetup( executor, force, hostSetupConfig)
							.deploy( HdpEngineFactory.createAdapterMonitor( monitor));
						logger.log( HdpLogger.FINEST, "deployServer", "end deploy "+ remoteNode.getHost() +" server");
					}
				} finally {
					// Executors are closed even when setup throws; a close failure is only logged,
					// so it cannot replace the setup error.
					try {
						if( executor != null) executor.close();
					} catch( Exception ex) {
						logger.log( HdpLogger.SEVERE, "deployServer", "Fail to close local executor: "+ex.getMessage(), ex);
					}
				}
			}
			monitor.monitorLine( "finalize setup");
			LinkedHashMap<String, IHdpServerInfoItem> infoItems = ctx.getInfoItems();
			// The array keeps the map's insertion order.
			configuration.setServerInfoItems( infoItems.values().toArray( new IHdpServerInfoItem[infoItems.size()]));
			

			logger.log( HdpLogger.FINEST, "deployServer", "end");
		} catch(Exception ex) {
			logger.log( HdpLogger.SEVERE, "deployServer", "Fail to deploy server: "+ex.getMessage(), ex);
			return new HdpStatus( HdpStatus.ERROR, "Fail to deploy server: "+ex.getMessage(), ex);
		}
		return null;
	}
}
