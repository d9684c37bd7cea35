/*
 * Deploys one host's server configuration. deploy fills the path fields, opens the executor, runs
 * configureServer and closes the executor in every case. configureServer resets the var tree and
 * walks every runtime module: it removes the version file of modules this host lacks and passes
 * the rest to an inline branch or a configX method. Those copy templates from local/<module> into
 * var/etc/<module>/client or /server and rewrite them with properties from setupConfig. Changes
 * made directly on the target go through executor and file writes through configExecutor, and
 * executor.uploadConfig runs after all writes. configHadoop fills the four shared Hadoop property
 * maps that the Impala, Oozie, HBase and Hue steps read later.
 */
package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitor;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetup;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfig;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfigExecutor;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the paths and Hadoop property maps of the current deployment in fields, so the helper
 * methods depend on deploy having set them first; the fields are overwritten on each deploy, not
 * cleared.
 */
final class HdpHostSetupDeployer implements IHdpHostSetup {
		
	/**
	 * Runs operations directly on the target host (exists, delete, mkdirs, write) and supplies
	 * configExecutor after open().
	 */
	private IHdpHostSetupExecutor executor;
	/**
	 * When true, configureServer deletes the whole server directory, hdfs data included; when
	 * false, only the etc subtree is removed and hdfs is kept.
	 */
	private boolean cleanAll;
	/**
	 * Root of the installed runtime; templates are read from its local subdirectory and marker
	 * files are written beside it.
	 */
	private String runtimeUnixPath;
	private String serverUnixPath;
	/**
	 * Obtained from executor only after executor.open(), so it is null until deploy reaches that
	 * point.
	 */
	private IHdpHostSetupConfigExecutor configExecutor;
	/**
	 * runtimeUnixPath + "/local"; every module's templates are read from localPath/<module>.
	 */
	private String localPath;
	private String hdfsPath;
	/**
	 * varPath holds etc, tmp and logs, so deleting varPath removes all three at once.
	 */
	private String varPath;
	private String etcPath;
	private String tmpPath;
	private String logsPath;
	/**
	 * Set at the start of deploy; log() dereferences it, so no helper may run before deploy
	 * assigns it.
	 */
	private IHdpAdapterMonitor monitor;
	private IHdpHostSetupConfig setupConfig;
	/**
	 * Non-null only after configureServer cloned it for a demo setup; isDemo() tests only this
	 * field, not setupConfig.
	 */
	private IHdpHostSetupConfig demoSetupConfig;
	
	/**
	 * Filled only by configHadoop; the Impala, Oozie, HBase and Hue steps read these four maps, so
	 * they hold values only if HADOOP was handled earlier in the module list.
	 */
	private Map<String,String> coreProps;
	private Map<String,String> hdfsProps;
	private Map<String,String> mapredProps;
	private Map<String,String> yarnProps;
	
	/**
	 * Only stores its arguments; paths and executors are resolved later in deploy, so the
	 * constructor does no I/O.
	 */
	public HdpHostSetupDeployer(IHdpHostSetupExecutor executor,boolean cleanAll,IHdpHostSetupConfig setupConfig) {
		this.executor = executor;
		this.cleanAll = cleanAll;
		this.setupConfig = setupConfig;
	}
	
	@Override
	public final void deploy(IHdpAdapterMonitor monitor) throws Exception {
		try {
			this.monitor = monitor;
			
			runtimeUnixPath = setupConfig.getRuntimeUnixPath();
			serverUnixPath = setupConfig.getServerUnixPath();
			hdfsPath = serverUnixPath + "/hdfs";
			varPath = serverUnixPath + "/var";
			etcPath = varPath + "/etc";
			tmpPath = varPath + "/tmp";
			logsPath = varPath + "/logs";
			localPath = runtimeUnixPath + "/local";
				
			executor.open();
			// Must follow open(), because the config executor is taken from the opened executor.
			configExecutor = executor.getConfigExecutor();
			
			// Configure the Server
			configureServer();
			
		} catch (Exception e) {
			// Some exceptions carry no message; the class name keeps the log and rethrown text
			// informative, e.g. "Fail Configure HDP Server, java.lang.NullPointerException".
			String message = e.getMessage();
			if (null == message) {
				message = e.getClass().getName();
			}
			
			monitor.log((byte) 0,"deploy","Fail Configure HDP Server, "+message,e);
			
			throw (new Exception("Fail Configure HDP Server, "+message,e));						
		} finally {
			// The close error is swallowed so that an exception thrown from the try block is not
			// replaced by one from close.
			try {
				executor.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Order matters here: the target tree is cleaned and recreated first, per-module files are
	 * written next, then new directories, setup.inf and runtimeID, and uploadConfig comes last,
	 * after every configExecutor write.
	 */
	private void configureServer() throws Exception {
		
		log((byte) 2, "config","Start Configure HDP Server");
		
		// Removing var first drops the etc, tmp and logs of any earlier deployment, so stale
		// module files cannot survive into this one.
		if (executor.targetExists(varPath)) {
			log((byte) 2, "config","delete directory: "+varPath);
			executor.targetDeleteFile(varPath);
		}
		
		log((byte) 2, "config","bCleanAll: "+cleanAll);
		if (cleanAll) {		
			if (executor.targetExists(serverUnixPath)) {
				log((byte) 2, "config","delete: "+serverUnixPath);
				executor.targetDeleteFile(serverUnixPath);
			} else {
				log((byte) 2, "config","_serverPath does not exist: "+serverUnixPath);
			}
		} else {			
			// etcPath lies inside varPath, so after the delete above this check normally reports
			// that the path does not exist.
			if (executor.targetExists(etcPath)) {
				log((byte) 2, "config","delete: "+etcPath);
				executor.targetDeleteFile(etcPath);
			} else {
				log((byte) 2, "config","_hdpEtcPath does not exist: "+etcPath);
			}
		}
		
		// Recreates the base tree; hdfsPath is created again after a cleanAll delete and otherwise
		// already exists with its data.
		executor.targetMkdirs(hdfsPath);
		executor.targetMkdirs(varPath);
		executor.targetMkdirs(tmpPath);
		executor.targetMkdirs(logsPath);

		boolean bDemo = setupConfig.isDemo();
		// Cloning the demo config is what switches isDemo() to true for every later step, so it
		// has to happen before the module loop.
		if (bDemo) {
			log((byte) 2, "config","demo version load default configure");
			demoSetupConfig = setupConfig.cloneDemoSetupConfig();
		}
		
		log((byte) 2, "config","set "+serverUnixPath+" to: "+runtimeUnixPath+"/instance_path");
		// Records the server directory in runtimeUnixPath/instance_path so that readers of the
		// runtime can locate this instance.
		executor.targetWriteFile(runtimeUnixPath+"/instance_path", serverUnixPath);	    
		
	    // Example: host "node1" makes the sample test config point at serverUnixPath +
	    // "/shdp.node1.properties".
	    String serverCfg = serverUnixPath + "/shdp."+setupConfig.getHost()+".properties";
	    String testInfoCfg = runtimeUnixPath + "/shdp_samples/shdp_shell_test.cfg";
	    executor.targetWriteFile(testInfoCfg, serverCfg);

		// copy configure files
		configExecutor.mkdirs(etcPath);
		for (String module:setupConfig.getRuntimeAllModuleNames()) {
			// A runtime module not set up on this host loses its etc/<module>/version file; no
			// other file of the module is touched here.
			if (!setupConfig.hasModule(module)) {
				// remove this module version
				log((byte) 3, "componentUnconfig", module);
				String moduleEtcPath = etcPath + "/" + module;
				executor.targetDeleteFile(moduleEtcPath + "/version");
			} else {
				log((byte) 3, "config", "setup " + module + " start");
				monitor.monitorLine("setup " + module + " on " + setupConfig.getHost());
				
				// Dispatch is by exact name; a module name matching no branch gets only the start
				// and end log lines.
				if (module.equals(ModuleConstants.HADOOP)) {  		// Hadoop
					configHadoop();
				} else if (module.equals(ModuleConstants.APACHEDS)) {	// ApacheDS
					configApacheDs();
				} else if (module.equals(ModuleConstants.DBDERBY)) {	// DBDERBY
					// In demo mode this branch and the similar ones below only request the module
					// properties from setupConfig and write nothing under etc.
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.DBDERBY,
								IHdpHostSetupConfig.ClientServeType.server);					
					} else if (!prepareModuleDirs(ModuleConstants.DBDERBY)) {
						log((byte) 3, "configDbderby", "DBDERBY does not configure");
					} else {
						// Derby gets only a server directory, with derby.properties written wholly
						// from the module's server properties.
						String derbyEtcPath = etcPath + "/" + ModuleConstants.DBDERBY + "/server";
						configExecutor.mkdirs(derbyEtcPath);
						Map<String,String> props = setupConfig.getModuleProps(
								ModuleConstants.DBDERBY,
								IHdpHostSetupConfig.ClientServeType.server);
						configExecutor.writeProperties(derbyEtcPath+"/derby.properties", props);
					}
				} else if (module.equals(ModuleConstants.HSQLDB)) {	// HSQLDB
					configHsqldb();
				} else if (module.equals(ModuleConstants.TEZ)) {	// TEZ
					configTez();
				} else if (module.equals(ModuleConstants.FLUME)) {	// FLUME
					configFlume();
				} else if (module.equals(ModuleConstants.ACCUMULO)) {	// ACCUMULO
					configAccumulo();
				} else if (module.equals(ModuleConstants.HIVE)) {	// HIVE
					configHive();
				} else if (module.equals(ModuleConstants.HBASE)) {	// HBASE
					configHbase();
				} else if (module.equals(ModuleConstants.HUE)) {	// HUE
					configHue();
				} else if (module.equals(ModuleConstants.IMPALA)) {	// IMPALA				
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.IMPALA,
								IHdpHostSetupConfig.ClientServeType.client);
					} else if (!prepareModuleDirs(ModuleConstants.IMPALA)) {
						log((byte) 3, "configHbase", "IMPALA does not configure");
					} else {
						final String srcPath = localPath + "/" + ModuleConstants.IMPALA;
						final String dstPath = etcPath + "/" + ModuleConstants.IMPALA;
						// One template, conf/impala-env.sh, is copied for both client and server
						// and filled with different property sets.
						String envPath = srcPath + "/conf/impala-env.sh";
						
						configExecutor.mkdirs(dstPath);
						// for client
						String clientPath = dstPath + "/client";				
						configExecutor.mkdirs(clientPath);
						Map<String,String> envProps = setupConfig.getModuleProps(
								ModuleConstants.IMPALA,
								IHdpHostSetupConfig.ClientServeType.client);
						configExecutor.copyFile(envPath, clientPath + "/impala-env.sh");					
						configExecutor.replaceProperties(clientPath + "/impala-env.sh", envProps);
						
						// Server files are produced only when this host runs at least one of the
						// catalog, statestore or backend roles.
						if (setupConfig.isServerHost(
								ModuleConstants.IMPALA,
								"catalog") || setupConfig.isServerHost(
										ModuleConstants.IMPALA,
										"statestore") || setupConfig.isServerHost(
												ModuleConstants.IMPALA,
												"backend")){
							// for server  
							String serverPath = dstPath + "/server";            	
							configExecutor.mkdirs(serverPath);
							envProps = setupConfig.getModuleProps(
									ModuleConstants.IMPALA,
									IHdpHostSetupConfig.ClientServeType.server);
							configExecutor.copyFile(envPath, serverPath + "/impala-env.sh");
							configExecutor.replaceProperties(serverPath + "/impala-env.sh", envProps);
							// for hadoop 
							String hadoopSrc = localPath + "/" + ModuleConstants.HADOOP;
							String hadoopSrcPath = hadoopSrc + "/etc/hadoop";
							// The whole Hadoop etc/hadoop template directory is copied first, and
							// the site files below then receive the values held in the Hadoop
							// fields.
							configExecutor.copyDirectory(hadoopSrcPath,serverPath);
							// mapred-site.xml     
							log((byte) 3, "configHadoop", "mapredProps: " + mapredProps.size());
							writeXmlFile(serverPath+"/mapred-site.xml", mapredProps);
							// yarn-site.xml        	
							log((byte) 3, "configHadoop", "yarnProps: " + yarnProps.size());
							writeXmlFile(serverPath+"/yarn-site.xml", yarnProps);
							// ssl-server.xml ssl-client.xml 
							if (setupConfig.isKerberos()) {
								Map<String,String> sslServerProps = setupConfig.getModuleSubProps(
										ModuleConstants.HADOOP,
										"ssl-server");
								Map<String,String> sslClientProps = setupConfig.getModuleSubProps(
										ModuleConstants.HADOOP,
										"ssl-client");
								writeXmlFile(serverPath+"/ssl-server.xml", sslServerProps);
								writeXmlFile(serverPath+"/ssl-client.xml", sslClientProps);
							}    	
							// core-site.xml   	
							writeXmlFile(serverPath+"/core-site.xml", coreProps);
							// hdfs-site.xml 	
							Map<String,String> impalaHdfsProps = setupConfig.getModuleSubProps(
									ModuleConstants.IMPALA,
									"hdfs");
							// Hadoop HDFS values are applied after the Impala "hdfs"
							// sub-properties, so on duplicate keys the Hadoop values win.
							impalaHdfsProps.putAll(this.hdfsProps);
							writeXmlFile(serverPath+"/hdfs-site.xml", impalaHdfsProps);		
							// slaves
							configExecutor.writeFile(serverPath+"/slaves", setupConfig.getHost());
							// for hive
							String hiveSrcPath = localPath + "/" + ModuleConstants.HIVE + "/conf";
							configExecutor.copyFile(hiveSrcPath + "/ivysettings.xml", serverPath + "/ivysettings.xml");
							configExecutor.copyFile(hiveSrcPath + "/hive-env.sh", serverPath + "/hive-env.sh");
							configExecutor.copyFile(hiveSrcPath + "/beeline-log4j.properties", serverPath + "/beeline-log4j.properties");
							configExecutor.copyFile(hiveSrcPath + "/hive-log4j.properties", serverPath + "/hive-log4j.properties");
							configExecutor.copyFile(hiveSrcPath + "/hive-exec-log4j.properties", serverPath + "/hive-exec-log4j.properties");
							Map<String,String> hiveProps = setupConfig.getModuleSubProps(
									ModuleConstants.IMPALA,
									"hive");   	
							// hive-site.xml is filled from the Impala "hive" sub-properties rather
							// than from the Hive module's own properties.
							configExecutor.replaceXmlProperties(serverPath+"/hive-site.xml", hiveProps, null, null);
							Map<String,String> hiveLogMap = new LinkedHashMap<String,String>();
							// LOG_DIR in all three log4j files points at tmpPath with backslashes
							// turned into slashes.
							hiveLogMap.put("LOG_DIR", toUnixPath(tmpPath));
							configExecutor.replaceProperties(serverPath+"/beeline-log4j.properties", hiveLogMap);
							configExecutor.replaceProperties(serverPath+"/hive-log4j.properties", hiveLogMap);
							configExecutor.replaceProperties(serverPath+"/hive-exec-log4j.properties", hiveLogMap);
							// for hbase
							if (prepareModuleDirs(ModuleConstants.HBASE)) {           	
								String hbaseSrcPath = localPath + "/" + ModuleConstants.HBASE + "/conf";
								Map<String,String> hbaseProps = setupConfig.getModuleSubProps(
										ModuleConstants.IMPALA,
										"hbase");
								configExecutor.replaceXmlProperties(serverPath+"/hbase-site.xml", hbaseProps, null, null);        	
								configExecutor.copyFile(hbaseSrcPath+"/hbase-policy.xml",serverPath+"/hbase-policy.xml");
								configExecutor.copyFile(hbaseSrcPath+"/hbase-env.sh",serverPath+"/hbase-env.sh");
							}  
						}
					}
				} else if (module.equals(ModuleConstants.SOLR)) {	// SOLR
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.SOLR,
								IHdpHostSetupConfig.ClientServeType.server);
					} else if (!prepareModuleDirs(ModuleConstants.SOLR)) {
						log((byte) 3, "configSolr", "SOLR does not configure");
					} else {
						String srcPath = localPath + "/" + ModuleConstants.SOLR;
						String solrSrc = srcPath + "/conf";
						String dstPath = etcPath + "/" + ModuleConstants.SOLR;
						String serverPath = dstPath + "/server";            	
						configExecutor.mkdirs(serverPath);
						// example/solr is copied before conf, so files in conf are written second
						// over any that share a name.
						configExecutor.copyDirectory(srcPath+"/example/solr",serverPath);
						configExecutor.copyDirectory(solrSrc,serverPath);
						Map<String,String> solrProps = setupConfig.getModuleProps(
								ModuleConstants.SOLR,
								IHdpHostSetupConfig.ClientServeType.server);
						configExecutor.writeProperties(serverPath+"/solr.properties",solrProps);						
						Map<String,String> logMap = new LinkedHashMap<String,String>();
						// Solr logs go to a solr subdirectory of logsPath, the same log directory
						// prepareModuleDirs created for the module.
						String solrLogPath = logsPath + "/solr";
						logMap.put("SOLR_LOG_DIR", solrLogPath);
						configExecutor.replaceProperties(serverPath+"/log4j.properties", logMap);
					}
				} else if (module.equals(ModuleConstants.SPARK)) {	// SPARK
					configSpark();				
				} else if (module.equals(ModuleConstants.SQOOP)) {	// SQOOP
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.SQOOP,
								IHdpHostSetupConfig.ClientServeType.client);
					} else if (!prepareModuleDirs(ModuleConstants.SQOOP)) {
						log((byte) 3, "configSqoop", "SQOOP does not configure");
					} else {
						String srcPath = localPath + "/" + ModuleConstants.SQOOP;
						String sqoopSrc = srcPath + "/conf";
						final String dstPath = etcPath + "/" + ModuleConstants.SQOOP;
						final String clientPath = dstPath + "/client";
						configExecutor.mkdirs(clientPath);
						// The template sqoop-site.xml is copied first because writeXmlFile
						// replaces properties inside an existing file.
						configExecutor.copyFile(sqoopSrc+"/sqoop-site.xml", clientPath+"/sqoop-site.xml");
						configExecutor.copyFile(sqoopSrc+"/sqoop-env.sh", clientPath+"/sqoop-env.sh");
						Map<String,String> sqoopProps = setupConfig.getModuleProps(
								ModuleConstants.SQOOP, 
								IHdpHostSetupConfig.ClientServeType.client);
						writeXmlFile(clientPath+"/sqoop-site.xml", sqoopProps);
					}
				} else if (module.equals(ModuleConstants.SQOOP2)) {	// SQOOP2
					configSqoop2();
				} else if (module.equals(ModuleConstants.PIG)) {	// PIG
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.PIG,
								IHdpHostSetupConfig.ClientServeType.client);
					} else if (!prepareModuleDirs(ModuleConstants.PIG)) {
						log((byte) 3, "configPig", "PIG does not configure");
					} else {
						final String srcPath = localPath + "/" + ModuleConstants.PIG;
						final String pigSrc = srcPath + "/conf";
						final String dstPath = etcPath + "/" + ModuleConstants.PIG;
						final String clientPath = dstPath + "/client";
						configExecutor.mkdirs(clientPath);
						// The log4j template is copied under the plain log4j.properties name so
						// that the client reads it directly.
						configExecutor.copyFile(pigSrc+"/log4j.properties.template", clientPath+"/log4j.properties");
						Map<String,String> pigProps = setupConfig.getModuleProps(
								ModuleConstants.PIG,
								IHdpHostSetupConfig.ClientServeType.client);
						configExecutor.writeProperties(clientPath+"/pig.properties", pigProps);
					}
				} else if (module.equals(ModuleConstants.OOZIE)) {	// OOZIE
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.OOZIE,
								IHdpHostSetupConfig.ClientServeType.server);
					} else if (!prepareModuleDirs(ModuleConstants.OOZIE)) {
						log((byte) 3, "configOOZIE", "OOZIE does not configure");
					} else if (!setupConfig.isClientDeploy(ModuleConstants.OOZIE)) {
						String srcPath = localPath + "/" + ModuleConstants.OOZIE;
						String dstPath = etcPath + "/" + ModuleConstants.OOZIE;
						String serverPath = dstPath + "/server";
						configExecutor.mkdirs(serverPath);

						Map<String, String> oozieProps = setupConfig.getModuleSubProps(
								ModuleConstants.OOZIE,
								ModuleConstants.OOZIE_SUB_CORE);

						Map<String, String> oozieCoreProps = new LinkedHashMap<String, String>();
						oozieCoreProps.putAll(oozieProps);
						// Oozie core sub-properties go in first and the Hadoop core values second,
						// so on duplicate keys the Hadoop value wins.
						oozieCoreProps.putAll(coreProps);

						String oozieSrc = srcPath + "/conf";
						configExecutor.copyDirectory(oozieSrc, serverPath);

						// oozie-site.xml
						Map<String, String> props = setupConfig.getModuleProps(
								ModuleConstants.OOZIE,
								IHdpHostSetupConfig.ClientServeType.server);
						writeXmlFile(serverPath+"/oozie-site.xml", props);
						
						// hadoop-conf receives its own copies of the four Hadoop site files built
						// from the Hadoop property fields.
						String hdfsConfPath = serverPath + "/hadoop-conf";
						configExecutor.mkdirs(hdfsConfPath);						

						// core-site.xml 
						writeXmlFile(hdfsConfPath+"/core-site.xml", oozieCoreProps);
						
						// hdfs-site.xml 
						writeXmlFile(hdfsConfPath+"/hdfs-site.xml", this.hdfsProps);
						
						// mapred-site.xml 
						writeXmlFile(hdfsConfPath+"/mapred-site.xml", this.mapredProps);

						// yarn-site.xml 
						writeXmlFile(hdfsConfPath+"/yarn-site.xml", this.yarnProps);

						String actionConfPath = serverPath + "/action-conf";
						configExecutor.mkdirs(actionConfPath);
						
						// hive.xml 
						Map<String, String> hiveProps = setupConfig.getModuleSubProps(
								ModuleConstants.OOZIE,
								ModuleConstants.HIVE);
						writeXmlFile(actionConfPath+"/hive.xml", hiveProps);							
						
					}
				} else if (module.equals(ModuleConstants.KAFKA)) {	// KAFKA
					configKafka();
				} else if (module.equals(ModuleConstants.ZOOKEEPER)) {	// ZOOKEEPER
					configZookeeper();
				} else if (module.equals(ModuleConstants.RANGER)) {	// RANGER	
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.RANGER,
								IHdpHostSetupConfig.ClientServeType.server);
					} else if (!prepareModuleDirs(ModuleConstants.RANGER)) {
						log((byte) 3, "configRanger", "RANGER does not configure");
					} else {
						String srcPath = localPath + "/" + ModuleConstants.RANGER;
						String rangerSrc = srcPath + "/conf";
						String dstPath = etcPath + "/" + ModuleConstants.RANGER;
						// Ranger gets only a server directory: conf is copied, then
						// ranger.properties is written from the server properties.
						String serverPath = dstPath + "/server";
						configExecutor.mkdirs(serverPath);						

						// ranger.properties
						configExecutor.copyDirectory(rangerSrc, serverPath);
						Map<String, String> props = setupConfig.getModuleProps(
								ModuleConstants.RANGER,
								IHdpHostSetupConfig.ClientServeType.server);
						configExecutor.writeProperties(serverPath+"/ranger.properties", props);
						
					}
				} else if (module.equals(ModuleConstants.SENTRY)) {	// SENTRY	
					if (isDemo()) {
						setupConfig.getModuleProps(
								ModuleConstants.SENTRY,
								IHdpHostSetupConfig.ClientServeType.server);
					} else if (!prepareModuleDirs(ModuleConstants.SENTRY)) {
						log((byte) 3, "configSentry", "SENTRY does not configure");
					} else {
						String srcPath = localPath + "/" + ModuleConstants.SENTRY;
						String sentrySrc = srcPath + "/conf";
						String dstPath = etcPath + "/" + ModuleConstants.SENTRY;
						String serverPath = dstPath + "/server";
						configExecutor.mkdirs(serverPath);						

						// sentry-site.xml
						configExecutor.copyDirectory(sentrySrc, serverPath);
						Map<String, String> props = setupConfig.getModuleProps(
								ModuleConstants.SENTRY,
								IHdpHostSetupConfig.ClientServeType.server);
						writeXmlFile(serverPath+"/sentry-site.xml", props);						
					}
				}
				log((byte) 3, "config", "setup " + module+" end");
			}
		}
		
	    // Create new directories if necessary
		if (!bDemo) {
		    String[] newDirPaths = setupConfig.getNewDirectoryPaths();
		    for (String newPath : newDirPaths) {
		    	executor.targetMkdirs(newPath);
		    }
		}
		
	    log((byte) 3, "config","write setup.inf to: "+serverUnixPath+"/setup.inf");
	    // setup.inf is written to the server root, outside varPath, so the var delete at the start
	    // of the next run does not remove it.
	    String setupInfo = setupConfig.getSetupInfoContent();
	    configExecutor.writeFile(serverUnixPath+"/setup.inf", setupInfo);
	    
	    log((byte) 3, "config","write runtime id to: "+varPath+"/runtimeID");
	    String runtimeID = setupConfig.getRuntimeID();
	    // runtimeID is written inside varPath, so each deploy writes it again after the initial
	    // var delete.
	    configExecutor.writeFile(varPath + "/runtimeID", runtimeID);			
		
	    // Runs after every configExecutor write above, so whatever it uploads includes all module
	    // files written in this run.
	    executor.uploadConfig();
	    
		log((byte) 2, "config","End Configure HDP Server");					
	}
		
	/**
	 * KDC server files are produced only on the KDC host, while the client krb5.conf is written on
	 * every host that has ApacheDS installed.
	 */
	private void configApacheDs() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.APACHEDS,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.APACHEDS)) {
			log((byte) 3, "configApacheds", "APACHEDS does not configure");
			return;
		}
		String dstPath = etcPath + "/" + ModuleConstants.APACHEDS;
		String srcPath = localPath + "/" + ModuleConstants.APACHEDS;
		String srcConfPath = srcPath + "/conf";     		
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.APACHEDS,
				IHdpHostSetupConfig.ClientServeType.server);
		if (setupConfig.isServerHost(ModuleConstants.APACHEDS,"KDC")) {
			// for server
			String serverPath = dstPath + "/server";
			configExecutor.mkdirs(serverPath);
			// Every file of conf is copied flat into the server directory under its own file name.
			String[] files = configExecutor.listDir(srcConfPath);
			for (String file:files) {
				String fileName = configExecutor.getFileName(file);
				configExecutor.copyFile(file, serverPath + "/" + fileName);
			}
			StringBuilder sb = new StringBuilder();
			// Writes one principal per line; principals "a" and "b" give "a\nb\n", and an empty
			// list gives an empty file.
			for (String principal:setupConfig.getPrincipals()) {
				sb.append(principal).append("\n");
			}
			configExecutor.writeFile(serverPath + "/principals.conf", sb.toString());
			// kdc.properties and krb5.conf are filled from the same ApacheDS server property map.
			configExecutor.replaceProperties(serverPath + "/kdc.properties", props);
			configExecutor.replaceProperties(serverPath + "/krb5.conf", props);
		}
		
		// for client
		String clientPath = dstPath + "/client";
		configExecutor.mkdirs(clientPath);
		configExecutor.copyFile(srcConfPath + "/krb5.conf", clientPath + "/krb5.conf");
		configExecutor.replaceProperties(clientPath + "/krb5.conf", props);
		// version
		configExecutor.copyFile(srcPath+"/version", dstPath+"/version");
	}
	
	/**
	 * Unlike the other module methods there is no demo early return, because the four shared
	 * Hadoop maps must be filled in demo mode too; only the history, YARN and full client steps
	 * are skipped in demo mode.
	 */
	private void configHadoop() throws Exception {
		if (!prepareModuleDirs(ModuleConstants.HADOOP)) {
			log((byte) 3, "configHadoop", "HADOOP does not configure");
			return;
		}
		log((byte) 3, "configHadoop", "start");
		String srcPath = localPath + "/" + ModuleConstants.HADOOP;
		String dstEtcPath = etcPath + "/" + ModuleConstants.HADOOP;
		String dstServerPath = dstEtcPath + "/server";
		String dstClientPath = dstEtcPath + "/client";				
		String srcHadoopPath = srcPath + "/etc/hadoop";
		// set coreSite
		coreProps = setupConfig.getModuleSubPropsByClient(
				ModuleConstants.HADOOP,
				ModuleConstants.HADOOP_SUB_CORE,
				null);
		// hdfs-site.xml
		Map<String,String> hdfsPropsDefault = setupConfig.getModuleSubPropsByClient(
				ModuleConstants.HADOOP,
				ModuleConstants.HADOOP_SUB_HDFS,
				null);
		// hdfs-site.xml
		Map<String,String> datanodeHdfsProps = setupConfig.getModuleSubPropsByClient(
				ModuleConstants.HADOOP,
				ModuleConstants.HADOOP_SUB_HDFS_DATANODE,
				null);
		// Defaults go in first and datanode sub-properties second, so on a duplicate key the
		// datanode value wins.
		this.hdfsProps = new LinkedHashMap<String,String>();
		this.hdfsProps.putAll(hdfsPropsDefault);
		this.hdfsProps.putAll(datanodeHdfsProps);		
		// mapred-site.xml     	
		mapredProps = setupConfig.getModuleSubPropsByClient(
				ModuleConstants.HADOOP,
				ModuleConstants.HADOOP_SUB_MAPRED,
				null);
		// yarn-site.xml        	
		yarnProps = setupConfig.getModuleSubPropsByClient(
				ModuleConstants.HADOOP,
				ModuleConstants.HADOOP_SUB_YARN,
				null);
		// Variables, when set, override the classpath values from the mapred and yarn property
		// maps; a null variable leaves the maps unchanged.
		String mapredAppClasspath = setupConfig.getVariableValue("HADOOP_MAPRED_APP_CLASSPATH");
		String yarnAppClasspath = setupConfig.getVariableValue("HADOOP_YARN_APP_CLASSPATH");		

		if (mapredAppClasspath != null) {
			mapredProps.put("mapreduce.application.classpath",mapredAppClasspath);
		}
		
		if (yarnAppClasspath != null) {
			yarnProps.put("yarn.application.classpath",yarnAppClasspath);
		}

		configExecutor.mkdirs(dstClientPath);
		// namenode
		int namenodeCount = setupConfig.getNumOfServers(
				ModuleConstants.HADOOP,
				"namenode");				
		// Namenode index j is 0-based in the property lookup and 1-based in the directory: j=0
		// writes server/nn1, j=1 writes server/nn2.
		for (int j=0;j<namenodeCount;j++) {				
			String nnDstPath = dstServerPath + "/nn"+(j+1);
			Map<String,String> coreSharedProps = setupConfig.getModuleSubPropsByServiceIndex(
					ModuleConstants.HADOOP,
					ModuleConstants.HADOOP_SUB_CORE,
					"namenode",
					j);
			Map<String,String> nnHdfsProps = setupConfig.getModuleSubPropsByServiceIndex(
					ModuleConstants.HADOOP,
					ModuleConstants.HADOOP_SUB_HDFS,
					"namenode",
					j);				
			configureHadoopNode(srcHadoopPath,nnDstPath,coreSharedProps,nnHdfsProps);
		}
		// data nodes
		int datanodeCount = setupConfig.getNumOfServers(
				ModuleConstants.HADOOP,
				"datanode");	
		for (int j=0;j<datanodeCount;j++) {
			String dnDstPath = dstServerPath + "/dn" + (j+1);
			// Datanode core properties are looked up by the service name "datanode" plus the
			// 1-based number, e.g. "datanode1" for dn1.
			String service = "datanode"+(j+1);
			Map<String,String> coreSharedProps = setupConfig.getModuleSubPropsByClient(
					ModuleConstants.HADOOP,
					ModuleConstants.HADOOP_SUB_CORE,
					service);
			Map<String,String> dnHdfsProps = setupConfig.getModuleSubPropsByServiceIndex(
					ModuleConstants.HADOOP,
					ModuleConstants.HADOOP_SUB_HDFS_DATANODE,
					"datanode",
					j);
			// Per-datanode HDFS values are applied after the defaults, so on duplicate keys
			// the datanode values win here, as in this.hdfsProps above.
			Map<String,String> dnMergedProps = new LinkedHashMap<String,String>(hdfsPropsDefault);
			dnMergedProps.putAll(dnHdfsProps);
			configureHadoopNode(srcHadoopPath,dnDstPath,coreSharedProps,dnMergedProps);
		}		

		if (!isDemo()) {	
			// mr_historyserver
			if (setupConfig.isServerHost(
					ModuleConstants.HADOOP, 
					"mr_historyserver")) {
				String historyDstPath = dstServerPath + "/mr";
				Map<String,String> historyCoreSharedProps = setupConfig.getModuleSubPropsByClient(
						ModuleConstants.HADOOP,
						ModuleConstants.HADOOP_SUB_CORE,
						"mr_history");			
				configureHadoopNode(
						srcHadoopPath,
						historyDstPath,
						historyCoreSharedProps,
						this.hdfsProps);
				Map<String,String> mrHistoryProps = setupConfig.getModuleSubPropsByServiceIndex(
						ModuleConstants.HADOOP,
						ModuleConstants.HADOOP_SUB_MAPRED,
						null,
						0);
				writeXmlFile(historyDstPath + "/mapred-site.xml", mrHistoryProps);
				// The history server's classpath, when present, is stored as a global variable
				// under the same name that configHadoop reads above.
				mapredAppClasspath = mrHistoryProps.get("mapreduce.application.classpath");
				if (mapredAppClasspath != null) {
					setupConfig.setGlobalVariableValue("HADOOP_MAPRED_APP_CLASSPATH",mapredAppClasspath);
				}    	
			}
			// yarn services
			if (setupConfig.isServerHost(
					ModuleConstants.HADOOP, 
					"yarn_resourcemanager")
					||setupConfig.isServerHost(
							ModuleConstants.HADOOP, 
							"yarn_nodemanager")
					||setupConfig.isServerHost(
							ModuleConstants.HADOOP, 
							"yarn_proxyserver")
					||setupConfig.isServerHost(
							ModuleConstants.HADOOP, 
							"yarn_timelineserver")				
					||setupConfig.isServerHost(
							ModuleConstants.HADOOP, 
							"yarn_sharedcachemanager")) {
				String yarnDstPath =  dstServerPath + "/yarn";
				log((byte) 2, "configHadoop", "Check yarn path: " + yarnDstPath);
				Map<String,String> yarnCoreSharedProps = setupConfig.getModuleSubPropsByClient(
						ModuleConstants.HADOOP,
						ModuleConstants.HADOOP_SUB_CORE,
						"yarn");			
				configureHadoopNode(
						srcHadoopPath,
						yarnDstPath,
						yarnCoreSharedProps,
						this.hdfsProps);
				writeXmlFile(yarnDstPath+"/mapred-site.xml", mapredProps);       		
				Map<String,String> yarnSiteProps = setupConfig.getModuleSubPropsByServiceIndex(
						ModuleConstants.HADOOP,
						ModuleConstants.HADOOP_SUB_YARN,
						null,
						0);
				writeXmlFile(yarnDstPath+"/yarn-site.xml",yarnSiteProps);        	
				configExecutor.copyFile(srcHadoopPath+"/capacity-scheduler.xml", yarnDstPath+"/capacity-scheduler.xml");
				configExecutor.copyFile(srcHadoopPath+"/yarn-env.sh", yarnDstPath+"/yarn-env.sh");
				// The YARN classpath is read from the shared yarnProps map, which already includes
				// any value taken from the variable above.
				yarnAppClasspath = yarnProps.get("yarn.application.classpath");        	
				if (yarnAppClasspath != null) {
					setupConfig.setGlobalVariableValue("HADOOP_YARN_APP_CLASSPATH",yarnAppClasspath);
				}
			}

			// for client 
			configExecutor.copyDirectory(srcHadoopPath, dstClientPath);
			// mapred-site.xml     
			log((byte) 3, "configHadoop", "mapredProps: " + mapredProps.size());
			writeXmlFile(dstClientPath + "/mapred-site.xml", mapredProps);
			// yarn-site.xml        	
			log((byte) 3, "configHadoop", "yarnProps: " + yarnProps.size());
			writeXmlFile(dstClientPath + "/yarn-site.xml", yarnProps);
			// ssl-server.xml ssl-client.xml 
			if (setupConfig.isKerberos()) {

				Map<String,String> sslServerProps = setupConfig.getModuleSubProps(
						ModuleConstants.HADOOP,
						"ssl-server");
				Map<String,String> sslClientProps = setupConfig.getModuleSubProps(
						ModuleConstants.HADOOP,
						"ssl-client");
				log((byte) 3, "configHadoop", dstClientPath+" isKerberos: " + sslServerProps.size());
				writeXmlFile(dstClientPath+"/ssl-server.xml", sslServerProps);
				writeXmlFile(dstClientPath+"/ssl-client.xml", sslClientProps);				
				// user group mappings
				String groupsCfgContent = setupConfig.getUserGroupsContent();
				configExecutor.writeFile(dstClientPath+"/groups.cfg", groupsCfgContent);
			}
		} else {
			
			// In demo mode the client gets only these four template files before core-site and
			// hdfs-site are filled below.
			configExecutor.copyFile(srcHadoopPath + "/core-site.xml", dstClientPath + "/core-site.xml");
			configExecutor.copyFile(srcHadoopPath + "/hdfs-site.xml", dstClientPath + "/hdfs-site.xml");
			
			configExecutor.copyFile(srcHadoopPath + "/hadoop-env.cmd", dstClientPath + "/hadoop-env.cmd");
			configExecutor.copyFile(srcHadoopPath + "/hadoop-env.sh", dstClientPath + "/hadoop-env.sh");
		}    		
		
		// core-site.xml   	
		writeXmlFile(dstClientPath+"/core-site.xml", coreProps);
		// hdfs-site.xml 	    		   	
		writeXmlFile(dstClientPath+"/hdfs-site.xml", this.hdfsProps);    		
		// slaves
		configExecutor.writeFile(dstClientPath+"/slaves", setupConfig.getHost());

		log((byte) 3, "configHadoop", "end");        			
	}    	
	
	/**
	 * The parameters coreProps and hdfsProps shadow the fields of the same names, so this method
	 * writes whatever maps the caller passes. Templates are copied before they are filled, because
	 * writeXmlFile replaces properties in an existing file.
	 */
	private void configureHadoopNode(String srcHadoopPath, String dstPath, Map<String,String> coreProps, Map<String,String> hdfsProps) throws Exception {
		configExecutor.mkdirs(dstPath);
		configExecutor.copyFile(srcHadoopPath+"/core-site.xml", dstPath+"/core-site.xml");
		configExecutor.copyFile(srcHadoopPath+"/hdfs-site.xml", dstPath+"/hdfs-site.xml");
		configExecutor.copyFile(srcHadoopPath+"/hadoop-env.cmd", dstPath+"/hadoop-env.cmd");
		configExecutor.copyFile(srcHadoopPath+"/hadoop-env.sh", dstPath+"/hadoop-env.sh");
		// core-site.xml
		log((byte) 3, "configHadoop", dstPath+" coreProps: "+coreProps.size());    	
		writeXmlFile(dstPath+"/core-site.xml", coreProps);
		// hdfs-site.xml
		log((byte) 3, "configHadoop", dstPath+" hdfsProps: "+hdfsProps.size());    	
		writeXmlFile(dstPath+"/hdfs-site.xml", hdfsProps);    		
		// slaves
		configExecutor.writeFile(dstPath+"/slaves", setupConfig.getHost());				
		// security related configuration
		if (setupConfig.isKerberos()) {

			configExecutor.copyFile(srcHadoopPath+"/hadoop-metrics2.properties",dstPath+"/hadoop-metrics2.properties");
			Map<String,String> sslServerProps = setupConfig.getModuleSubProps(
					ModuleConstants.HADOOP,
					"ssl-server");
			Map<String,String> sslClientProps = setupConfig.getModuleSubProps(
					ModuleConstants.HADOOP,
					"ssl-client");
			log((byte) 3, "configHadoop", dstPath+" isKerberos: "+sslServerProps.size());
			writeXmlFile(dstPath+"/ssl-server.xml", sslServerProps);
			writeXmlFile(dstPath+"/ssl-client.xml", sslClientProps);    			

			// user group mappings
			String groupsCfgContent = setupConfig.getUserGroupsContent();
			configExecutor.writeFile(dstPath+"/groups.cfg", groupsCfgContent);    			
		}    		    		
	}

	/**
	 * Only .properties and .script files from conf are copied into the server directory.
	 */
	private void configHsqldb() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.HSQLDB,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.HSQLDB)) {
			log((byte) 3, "configHSQLDB", "HSQLDB does not configure");
			return;
		}
		
		String hsqldbSrcPath = localPath + "/" + ModuleConstants.HSQLDB;
		String srcConfPath = hsqldbSrcPath + "/conf";				
		String dstServerPath = etcPath + "/" + ModuleConstants.HSQLDB + "/server";
		configExecutor.mkdirs(dstServerPath);
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.HSQLDB,
				IHdpHostSetupConfig.ClientServeType.server);
		String[] files = configExecutor.listDir(srcConfPath);
		for (String file:files) {
			String fileName = configExecutor.getFileName(file);
			if (fileName.endsWith(".properties")||fileName.endsWith(".script")) {
				configExecutor.copyFile(file, dstServerPath + "/" + fileName);
			}
		}
		// server.properties is filled only when the copy step produced it, so a template set
		// without that file does not cause a failure here.
		if (configExecutor.exists(dstServerPath + "/" + "server.properties")) {
			configExecutor.replaceProperties(dstServerPath + "/" + "server.properties", props);
		}
	}
	
	private void configTez() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.TEZ,
					IHdpHostSetupConfig.ClientServeType.client);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.TEZ)) {
			log((byte) 3, "configTez", "TEZ does not configure");
			return;
		}
		// Unlike most modules, Tez templates are listed from the module root, not from a conf
		// subdirectory, and only .xml files are copied.
		String tezSrcPath = localPath + "/" + ModuleConstants.TEZ;				
		String dstClientPath = etcPath + "/" + ModuleConstants.TEZ + "/client";
		configExecutor.mkdirs(dstClientPath);
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.TEZ,
				IHdpHostSetupConfig.ClientServeType.client);
		// for client's configure
		String[] files = configExecutor.listDir(tezSrcPath);
		for (String file:files) {
			String fileName = configExecutor.getFileName(file);
			if (fileName.endsWith(".xml")) {
				configExecutor.copyFile(file, dstClientPath + "/" + fileName);
			}
		}
		// tez-site.xml is filled after the copy loop, so it has to be among the copied .xml files.
		writeXmlFile(dstClientPath+"/tez-site.xml", props);
	}
	
	private void configSpark() throws Exception {
		String module = "spark";
		if (isDemo()) {
			setupConfig.getModuleProps(module,IHdpHostSetupConfig.ClientServeType.client);
			return;
		}
		// The upper-cased name serves only the log text, e.g. "SPARK does not configure".
		String NAME = module.toUpperCase();
		if (!prepareModuleDirs(module)) {
			log((byte) 3,"configSpark",NAME+" does not configure");
			return;
		}
		String srcPath = localPath + "/" + module;
		String srcConfPath = srcPath + "/conf";				
		String clientEtcPath = etcPath+"/"+module+"/client";
		configExecutor.mkdirs(clientEtcPath);
		configExecutor.copyDirectory(srcConfPath, clientEtcPath);

		Map<String,String> props = setupConfig.getModuleProps(
				module,
				IHdpHostSetupConfig.ClientServeType.client);
		// Builds spark-defaults.conf as key, ten spaces, value and newline for each entry, in the
		// map's iteration order; "spark.master"="local" gives "spark.master          local\n".
		Iterator<String> pit = props.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while(pit.hasNext()) {
			String prop = pit.next();
			String value = props.get(prop);
			sb.append(prop).append("          ").append(value).append("\n");
		}

		configExecutor.writeFile(clientEtcPath+"/spark-defaults.conf",sb.toString());
		Map<String,String> envProps = setupConfig.getModuleSubProps(module, "env");
		// spark-env.sh comes from the copied conf directory and is filled with the "env"
		// sub-properties.
		configExecutor.replaceProperties(clientEtcPath+"/spark-env.sh",envProps);

		// When the Hive source exists, Spark's client gets a hive-site.xml from the Hive client
		// properties; prepareModuleDirs also creates the Hive version file and log directory.
		if (prepareModuleDirs(ModuleConstants.HIVE)) {
			Map<String,String> hiveProps = setupConfig.getModuleProps(
					ModuleConstants.HIVE,
					IHdpHostSetupConfig.ClientServeType.client);   	
			writeXmlFile(clientEtcPath+"/hive-site.xml",hiveProps);
		}    		
		
	}
	
	private void configSqoop2() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.SQOOP2,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.SQOOP2)) {
			log((byte) 3, "configSolr", "SQOOP2 does not configure");
			return;
		}
		String srcPath = localPath + "/" + ModuleConstants.SQOOP2;
		String sqoopSrc = srcPath + "/server/conf";
		String dstServerPath = etcPath + "/" + ModuleConstants.SQOOP2 + "/server";
		configExecutor.mkdirs(dstServerPath);
		configExecutor.copyFile(sqoopSrc+"/sqoop.properties", dstServerPath + "/sqoop.properties");
		configExecutor.copyFile(sqoopSrc+"/sqoop_bootstrap.properties", dstServerPath + "/sqoop_bootstrap.properties");
		Map<String,String> sqoopProps = setupConfig.getModuleProps(
				ModuleConstants.SQOOP2,
				IHdpHostSetupConfig.ClientServeType.server);
		configExecutor.replaceProperties(dstServerPath + "/sqoop.properties", sqoopProps);
		Map<String,String> sqoopEnv = setupConfig.getModuleSubProps(ModuleConstants.SQOOP2, "env");    		
		// Each env entry becomes one shell export line; KEY1="v1" gives "export KEY1=v1\n", and an
		// empty map gives an empty sqoop2-env.sh.
		StringBuilder result = new StringBuilder();
		Set<String> keys = sqoopEnv.keySet();
		for (String key:keys) {
			String value = sqoopEnv.get(key);			 
			result.append("export ").append(key).append("=").append(value).append("\n");
		}    		
		configExecutor.writeFile(dstServerPath + "/sqoop2-env.sh", result.toString());
	}
	
	private void configFlume() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.FLUME,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.FLUME)) {
			log((byte) 3, "configFlume", "FLUME does not configure");
			return;
		}
		String srcPath = localPath + "/" + ModuleConstants.FLUME;
		String dstServerPath = etcPath + "/" + ModuleConstants.FLUME + "/server";
		configExecutor.mkdirs(dstServerPath);
		// The null check lets a missing conf listing leave the server directory empty instead of
		// throwing; flume-conf.properties is still filled below.
		String[] files = configExecutor.listDir(srcPath+"/conf");
		if (files!=null) {
			for (String file:files) {
				String fileName = configExecutor.getFileName(file);
				configExecutor.copyFile(file, dstServerPath + "/" + fileName);
			}
		}
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.FLUME,
				IHdpHostSetupConfig.ClientServeType.server);
		configExecutor.replaceProperties(dstServerPath + "/flume-conf.properties", props);	    				
	}
	
	private void configAccumulo() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.ACCUMULO,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.ACCUMULO)) {
			log((byte) 3, "configAccumulo", "ACCUMULO does not configure");
			return;
		}
		String srcPath = localPath + "/" + ModuleConstants.ACCUMULO;
		String dstServerPath = etcPath + "/" + ModuleConstants.ACCUMULO + "/server";
		configExecutor.mkdirs(dstServerPath);
		// Server templates come from the 512MB standalone example set, and accumulo-env.sh is
		// taken from conf itself.
		String[] files = configExecutor.listDir(srcPath+"/conf/examples/512MB/standalone");
		if (files!=null) {
			for (String file:files) {
				String fileName = configExecutor.getFileName(file);
				configExecutor.copyFile(file, dstServerPath + "/" + fileName);
			}
		}
		configExecutor.copyFile(srcPath+"/conf/accumulo-env.sh", dstServerPath+"/accumulo-env.sh");
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.ACCUMULO,
				IHdpHostSetupConfig.ClientServeType.server);
		writeXmlFile(dstServerPath+"/accumulo-site.xml", props);
		// Each role file gets a comment header, followed by this host's name only if it exactly
		// equals that role's variable; host "h1" with ACCUMULO:HOST:MASTER "h1" gives "# master
		// server\nh1", otherwise just the header line.
		String host = setupConfig.getHost();
		String content = "# master server\n";
		if (host.equals(setupConfig.getVariableValue("ACCUMULO:HOST:MASTER"))) {
			content += host;
		}
		configExecutor.writeFile(dstServerPath+"/masters", content);  	
		content = "# slave server\n";    				
		if (host.equals(setupConfig.getVariableValue("ACCUMULO:HOST:SLAVE"))) {
			content += host;
		}
		configExecutor.writeFile(dstServerPath+"/slaves", content);
		content = "# monitor server\n";    				
		if (host.equals(setupConfig.getVariableValue("ACCUMULO:HOST:MONITOR"))) {
			content += host;
		}
		configExecutor.writeFile(dstServerPath+"/monitor", content);
		content = "# gc servers\n";    				
		if (host.equals(setupConfig.getVariableValue("ACCUMULO:HOST:GC"))) {
			content += host;
		}
		configExecutor.writeFile(dstServerPath+"/gc", content);
		content = "# tracer servers\n";    				
		if (host.equals(setupConfig.getVariableValue("ACCUMULO:HOST:TRACER"))) {
			content += host;
		}
		configExecutor.writeFile(dstServerPath+"/tracers", content);  					
	}
	
	/**
	 * Client files are always written; server2, metastore and WebHCat directories are added only
	 * for the roles this host runs.
	 */
	private void configHive() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.HIVE,
					IHdpHostSetupConfig.ClientServeType.server);
			setupConfig.getModuleSubProps(
					ModuleConstants.HIVE,
					"webhcat");   	
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.HIVE)) {
			log((byte) 3, "configHive", "HIVE does not configure");
			return;
		}
		
		String srcPath = localPath + "/" + ModuleConstants.HIVE;
		String hiveSrc = srcPath + "/conf";
		String hiveSrcHCatalog = srcPath + "/hcatalog";
		String dstPath = etcPath + "/" + ModuleConstants.HIVE;
		
		Map<String,String> envProps = setupConfig.getModuleSubProps(
				ModuleConstants.HIVE,
				ModuleConstants.HIVE_SUB_SPARK);   		
		// Compose Env string
		Iterator<String> it = envProps.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while(it.hasNext()) {
			String prop = it.next();
			String value = envProps.get(prop);
			sb.append(prop).append("          ").append(value).append("\n");
		}    		
		// for client's configure
		Map<String,String> hivePropFiles = new HashMap<String,String>();
		String[] files = configExecutor.listDir(hiveSrc);
		for (String file:files) {
			String fileName = configExecutor.getFileName(file);
			if (fileName.endsWith(".properties")) {
				hivePropFiles.put(file,fileName);
			}
		}

		Map<String,String> hivePropVars = new LinkedHashMap<String,String>();
		// Hive log4j files log to tmpPath in slash form, not to a Hive subdirectory of logsPath.
		String unixHiveLogPath = toUnixPath(tmpPath);
		hivePropVars.put("LOG_DIR",unixHiveLogPath);
		
		// for client
		String dstClientPath = dstPath + "/client";
		configExecutor.mkdirs(dstClientPath);
		Iterator<String> iter = hivePropFiles.keySet().iterator();
		while(iter.hasNext()) {
			String file = iter.next();
			String fileName = hivePropFiles.get(file);
			configExecutor.copyFile(file, dstClientPath + "/" + fileName);
		}
		// The default template is copied under the hive-site.xml name so that the property
		// replacement below edits it.
		configExecutor.copyFile(hiveSrc+"/hive-default.xml.template", dstClientPath + "/hive-site.xml");
		configExecutor.copyFile(hiveSrc+"/ivysettings.xml", dstClientPath + "/ivysettings.xml");
		configExecutor.copyFile(hiveSrc+"/hive-env.sh", dstClientPath + "/hive-env.sh");
		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.HIVE,
				IHdpHostSetupConfig.ClientServeType.client);
		// The prefix "hive.server2." is passed as the exclude argument when filling the client
		// hive-site.xml.
		String[] excludeProps = new String[]{"hive.server2."};
		configExecutor.replaceXmlProperties(dstClientPath+"/hive-site.xml", props, null, excludeProps);
		configExecutor.replaceProperties(dstClientPath + "/hive-log4j.properties", hivePropVars);
		configExecutor.replaceProperties(dstClientPath + "/hive-exec-log4j.properties", hivePropVars);

		// HCatalog configuration files are copied into the same client directory.
		configExecutor.copyDirectory(hiveSrcHCatalog + "/etc/hcatalog", dstClientPath);

		configExecutor.writeFile(dstClientPath + "/spark-defaults.conf",sb.toString());
		
		// for server running
		if (setupConfig.isServerHost(
				ModuleConstants.HIVE,"server2")) {				
			// server2 gets its own copies of the client files, but hive-site.xml is filled from
			// the server properties with no exclusions.
			String dstServerPath = dstPath + "/server/server2";
			configExecutor.mkdirs(dstServerPath);
			iter = hivePropFiles.keySet().iterator();
			while(iter.hasNext()) {
				String file = iter.next();
				String fileName = hivePropFiles.get(file);
				configExecutor.copyFile(file, dstServerPath + "/" + fileName);
			}
			configExecutor.copyFile(hiveSrc+"/hive-default.xml.template", dstServerPath + "/hive-site.xml");
			configExecutor.copyFile(hiveSrc+"/ivysettings.xml", dstServerPath + "/ivysettings.xml");
			configExecutor.copyFile(hiveSrc+"/hive-env.sh", dstServerPath + "/hive-env.sh");
			Map<String,String> serverProps = setupConfig.getModuleProps(
					ModuleConstants.HIVE,
					IHdpHostSetupConfig.ClientServeType.server);
			writeXmlFile(dstServerPath+"/hive-site.xml", serverProps);
			configExecutor.replaceProperties(dstServerPath + "/hive-log4j.properties", hivePropVars);
			configExecutor.replaceProperties(dstServerPath + "/hive-exec-log4j.properties", hivePropVars);
			configExecutor.writeFile(dstServerPath + "/spark-defaults.conf",sb.toString());
			// record the database type for derby
			final String driverName = serverProps.get("javax.jdo.option.ConnectionDriverName");
			String dbType = null;
			// Without javax.jdo.option.ConnectionDriverName in the server properties, hive-site.xml
			// keeps the template's Derby driver. The dbType file is written only for a Derby
			// driver.
			if (driverName == null || driverName.startsWith("org.apache.derby")) {
				dbType = "derby";
			} 
			if (dbType != null) {
				configExecutor.writeFile(dstServerPath + "/dbType", dbType);
			}
		}
		
		// for Metastore running
		if (setupConfig.isServerHost(
				ModuleConstants.HIVE,"metastore")) {
			// The metastore directory gets only the HCatalog configuration files.
			String dstServerHCatalog = dstPath + "/server/hcatalog";
			configExecutor.mkdirs(dstServerHCatalog);
			configExecutor.copyDirectory(hiveSrcHCatalog + "/etc/hcatalog", dstServerHCatalog);			
		}
		
		// for WEBHCAT running
		if (setupConfig.isServerHost(
				ModuleConstants.HIVE,"webhcat")) {
			String dstServerPath = dstPath + "/server/webhcat";
			configExecutor.mkdirs(dstServerPath);
			configExecutor.copyFile(hiveSrcHCatalog + "/etc/webhcat/webhcat-log4j.properties", dstServerPath + "/webhcat-log4j.properties");
			// The WebHCat default file is copied under the webhcat-site.xml name and then filled
			// from the "webhcat" sub-properties.
			configExecutor.copyFile(hiveSrcHCatalog + "/etc/webhcat/webhcat-default.xml", dstServerPath + "/webhcat-site.xml");
			props = setupConfig.getModuleSubProps(
					ModuleConstants.HIVE,
					"webhcat");
			writeXmlFile(dstServerPath+"/webhcat-site.xml", props);
		}
	}
	
	private void configHbase() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.HBASE,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.HBASE)) {
			log((byte) 3, "configHbase", "HBASE does not configure");
			return;
		}
		
		String hbaseSrcPath = localPath + "/" + ModuleConstants.HBASE;
		String hbaseSrc = hbaseSrcPath + "/conf";
		// for client's configure
		Map<String,String> hbasePropFiles = new HashMap<String,String>();
		// Only .properties files of conf are collected; they are copied into the master, region
		// and client directories.
		String[] files = configExecutor.listDir(hbaseSrc);
		for (String file:files) {
			String fileName = configExecutor.getFileName(file);
			if (fileName.endsWith(".properties")) {
				hbasePropFiles.put(file,fileName);
			}
		}
		
		// for server 
		if (setupConfig.isServerHost(
				ModuleConstants.HBASE, "master")||
				setupConfig.isServerHost(
						ModuleConstants.HBASE, 
						"region")||
						setupConfig.isServerHost(
								ModuleConstants.HBASE, 
								"master_backup")) {    					
			// 1. copy the server's configure files to directory
			final String hbaseEtcPath = etcPath + "/" + ModuleConstants.HBASE;
			String serverEtcPath = hbaseEtcPath + "/server";
			String masterDstPath = serverEtcPath + "/master";    					
			configExecutor.mkdirs(masterDstPath);
			Iterator<String> it = hbasePropFiles.keySet().iterator();
			while(it.hasNext()) {
				String file = it.next();
				String fileName = hbasePropFiles.get(file);
				configExecutor.copyFile(file, masterDstPath+"/"+fileName);
			}
			configExecutor.copyFile(hbaseSrc+"/hbase-site.xml", masterDstPath+"/hbase-site.xml");
			configExecutor.copyFile(hbaseSrc+"/hbase-policy.xml", masterDstPath+"/hbase-policy.xml");
			configExecutor.copyFile(hbaseSrc+"/hbase-env.sh", masterDstPath+"/hbase-env.sh");
			if (setupConfig.isKerberos()) {
				configExecutor.copyFile(hbaseSrc+"/client_jaas.conf",masterDstPath+"/client_jaas.conf");
				configExecutor.copyFile(hbaseSrc+"/server_jaas.conf",masterDstPath+"/server_jaas.conf");
				Map<String,String> jaasProps = setupConfig.getModuleSubProps(ModuleConstants.HBASE, "jaas");
				configExecutor.replaceProperties(masterDstPath+"/client_jaas.conf",jaasProps);
				configExecutor.replaceProperties(masterDstPath+"/server_jaas.conf",jaasProps);
			}
			// 2. copy the directory from master to region
    		final int numOfRS = setupConfig.getNumOfServers(
    				ModuleConstants.HBASE, 
    				"region");
    		// Each region directory region1..regionN is a full copy of the master directory made
    		// before the master's hbase-site.xml is filled, so region copies start from the
    		// template and receive only their own values.
    		for (int i=0;i<numOfRS;i++) {
    			String regionDstPath = hbaseEtcPath + "/server/region"+(i+1);
    			configExecutor.copyDirectory(masterDstPath, regionDstPath);
    			Map<String,String> regionProps = setupConfig.getModulePropsByServiceIndex(
    					ModuleConstants.HBASE,
    					IHdpHostSetupConfig.ClientServeType.server,
    					"region",
    					i);
    			// Hadoop core and then HDFS values are put over the region properties, so on
    			// duplicate keys the Hadoop values win.
    			regionProps.putAll(coreProps);
    			regionProps.putAll(hdfsProps);
    			writeXmlFile(regionDstPath+"/hbase-site.xml", regionProps);
    		}
    		Map<String,String> hbaseProps = setupConfig.getModuleProps(
    				ModuleConstants.HBASE,
					IHdpHostSetupConfig.ClientServeType.server);
    		hbaseProps.putAll(coreProps);
    		hbaseProps.putAll(hdfsProps);
    		// The master's hbase-site.xml is filled with the "hbase.regionserver." prefix passed
    		// as the exclude argument.
    		String[] excludeProps = new String[]{"hbase.regionserver."};
    		configExecutor.replaceXmlProperties(masterDstPath+"/hbase-site.xml", hbaseProps, null, excludeProps);
		}

		// for client
		final String hbaseEtcPath = etcPath + "/" + ModuleConstants.HBASE;
		String clientPath = hbaseEtcPath + "/client";
		configExecutor.mkdirs(clientPath);   				
		// regionservers is written from the HBASE:HOST:REGION variable as given, without
		// reformatting.
		String rsContent = setupConfig.getVariableValue("HBASE:HOST:REGION");
		configExecutor.writeFile(clientPath + "/regionservers", rsContent);
		Map<String,String> hbaseClientProps = setupConfig.getModuleProps(ModuleConstants.HBASE,IHdpHostSetupConfig.ClientServeType.client);
		// Client properties receive Hadoop core and HDFS values on top, with the Hadoop values
		// winning on duplicate keys.
		hbaseClientProps.putAll(coreProps);
		hbaseClientProps.putAll(hdfsProps);
		Iterator<String> it = hbasePropFiles.keySet().iterator();
		while(it.hasNext()) {
			String file = it.next();
			String fileName = hbasePropFiles.get(file);
			configExecutor.copyFile(file, clientPath+"/"+fileName);
		}
		// for client 								
		configExecutor.copyFile(hbaseSrc+"/hbase-site.xml", clientPath+"/hbase-site.xml");
		configExecutor.copyFile(hbaseSrc+"/hbase-policy.xml", clientPath+"/hbase-policy.xml");
		configExecutor.copyFile(hbaseSrc+"/hbase-env.sh", clientPath+"/hbase-env.sh");
		// The template hbase-site.xml copied just above is filled with the merged client
		// properties.
		writeXmlFile(clientPath+"/hbase-site.xml", hbaseClientProps);
		if (setupConfig.isKerberos()) {
			configExecutor.copyFile(hbaseSrc+"/client_jaas.conf",clientPath+"/client_jaas.conf");
			configExecutor.copyFile(hbaseSrc+"/server_jaas.conf",clientPath+"/server_jaas.conf");
			Map<String,String> jaasProps = setupConfig.getModuleSubProps(ModuleConstants.HBASE, "jaas");
			configExecutor.replaceProperties(clientPath+"/client_jaas.conf",jaasProps);
			configExecutor.replaceProperties(clientPath+"/server_jaas.conf",jaasProps);
		}   		
	}

	private void configHue() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.HUE,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.HUE)) {
			log((byte) 3, "configHbase", "HUE does not configure");
			return;
		}
		
		String srcPath = localPath + "/" + ModuleConstants.HUE;
		String dstServerPath = etcPath + "/" + ModuleConstants.HUE + "/server";
		configExecutor.mkdirs(dstServerPath);
		// Hue templates are taken from desktop/conf.org, and a null listing copies nothing.
		String[] files = configExecutor.listDir(srcPath+"/desktop/conf.org");
		if (files!=null) {
			for (String file:files) {
				String fileName = configExecutor.getFileName(file);
				configExecutor.copyFile(file, dstServerPath + "/" + fileName);
			}
		}

		Map<String,String> hueProps = setupConfig.getModuleProps(
				ModuleConstants.HUE,
				IHdpHostSetupConfig.ClientServeType.server);
		// Hue property values are resolved against the four Hadoop maps in a fixed order, and only
		// the last call passes true.
		configExecutor.resolveProperyValues(hueProps, coreProps, false);
		configExecutor.resolveProperyValues(hueProps, hdfsProps, false);
		configExecutor.resolveProperyValues(hueProps, mapredProps, false);
		configExecutor.resolveProperyValues(hueProps, yarnProps, true);
		configExecutor.replaceProperties(dstServerPath + "/hue.ini", hueProps);

		String hueSetupSh = srcPath + "/setup.sh";
		// Registers a command made of setup.sh, the Hue server directory and the Hue log directory
		// with configExecutor.
		configExecutor.addExecute(new String[]{hueSetupSh, dstServerPath, logsPath+"/"+ModuleConstants.HUE});
	}
	
	private void configKafka() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.KAFKA,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.KAFKA)) {
			log((byte) 3, "configKafka", "KAFKA does not configure");
			return;
		}
		
		String srcPath = localPath + "/" + ModuleConstants.KAFKA;
		// Maps each source path to its file name so the same set can be copied to the client
		// directory and, on a server host, to the server directory.
		Map<String,String> confFiles = new HashMap<String,String>();
		String[] files = configExecutor.listDir(srcPath+"/config");
		if (files!=null) {
			for (String file:files) {
				String fileName = configExecutor.getFileName(file);
				confFiles.put(file,fileName);
			}
		}
		String clientPath = etcPath + "/" + ModuleConstants.KAFKA+"/client";
		configExecutor.mkdirs(clientPath);
		Iterator<String> it = confFiles.keySet().iterator();
		while(it.hasNext()) {
			String file = it.next();
			String fileName = confFiles.get(file);;
			configExecutor.copyFile(file, clientPath+"/"+fileName);
		}  

		Map<String,String> props = setupConfig.getModuleProps(
				ModuleConstants.KAFKA,
				IHdpHostSetupConfig.ClientServeType.client);
		
		
		// Only a Kafka server host gets a server directory; both directories receive the templates
		// unchanged.
		if (setupConfig.isServerHost(ModuleConstants.KAFKA,"server")) {
			String dstPath = etcPath + "/" + ModuleConstants.KAFKA + "/server";;
			configExecutor.mkdirs(dstPath);
			it = confFiles.keySet().iterator();
			while(it.hasNext()) {
				String file = it.next();
				String fileName = confFiles.get(file);;
				configExecutor.copyFile(file, dstPath+"/"+fileName);
			}
			props = setupConfig.getModuleProps(
					ModuleConstants.KAFKA,
					IHdpHostSetupConfig.ClientServeType.server);
		}  
		
		
	}
	
	private void configZookeeper() throws Exception {
		if (isDemo()) {
			setupConfig.getModuleProps(
					ModuleConstants.ZOOKEEPER,
					IHdpHostSetupConfig.ClientServeType.server);
			return;
		}
		
		if (!prepareModuleDirs(ModuleConstants.ZOOKEEPER)) {
			log((byte) 3, "configZookeeper", "ZOOKEEPER does not configure");
			return;
		}
		
		String srcPath = localPath + "/" + ModuleConstants.ZOOKEEPER;
		// Every ZooKeeper server is configured here in its own directory, server1..serverN.
		String dstServerPath = etcPath + "/" + ModuleConstants.ZOOKEEPER + "/server";    		
		int numOfServer = setupConfig.getNumOfServers(
				ModuleConstants.ZOOKEEPER, 
				"server");
		Map<String,String> zkConfSharedProps = new LinkedHashMap<String,String>();
		List<Map<String,String>> confPropsList = new ArrayList<Map<String,String>>();
		// Passes 1-based indices, the same i used for the server.i and authProvider.i keys.
		for (int i=1;i<=numOfServer;i++) {
			Map<String,String> confProps = setupConfig.getModulePropsByServiceIndex(
					ModuleConstants.ZOOKEEPER,
					IHdpHostSetupConfig.ClientServeType.server,
					"server",
					i);
			// for shared configure properties
			String server = confProps.remove("server");
			String authProvider = confProps.remove("authProvider");
			if (authProvider != null) {
				confProps.put("authProvider."+i, authProvider);
			}

			if (server != null) {
				zkConfSharedProps.put("server."+i, server);
			}

			confPropsList.add(confProps);				
		}
		// A second pass runs after every server has been collected, so each zoo.cfg receives the
		// full shared list; with three servers every file holds server.1, server.2 and server.3.
		for (int i=0;i<confPropsList.size();i++) {
			Map<String,String> confProps = confPropsList.get(i);
			String serverPath = dstServerPath + "/server" + (i+1);
			configExecutor.mkdirs(serverPath);
			configExecutor.copyFile(srcPath+"/conf/log4j.properties", serverPath+"/log4j.properties");
			confProps.putAll(zkConfSharedProps);
			configExecutor.writeProperties(serverPath+"/zoo.cfg", confProps);

			// copy the jaas file for kerberos
			if (setupConfig.isKerberos()) {
				configExecutor.copyFile(srcPath+"/conf/jaas.conf",serverPath+"/jaas.conf");
				Map<String,String> jaasProps = setupConfig.getModuleSubProps(ModuleConstants.ZOOKEEPER, "jaas");
				configExecutor.replaceProperties(serverPath+"/jaas.conf", jaasProps);
			}    						    				
			// write the myid to server
			String myid = Integer.toString(i+1);
			configExecutor.writeFile(serverPath+"/myid", myid);    						
			// dataDir and dataLogDir are read after the shared props are merged in and are created
			// on the target.
			String dataDir = confProps.get("dataDir");
			String dataLogDir = confProps.get("dataLogDir");
			executor.targetMkdirs(dataDir);
			executor.targetMkdirs(dataLogDir);
		}
	}
	
	/**
	 * True only after configureServer has cloned the demo config.
	 */
	private boolean isDemo() {
		if (demoSetupConfig != null) {
			return true;
		}
		return false;
	}
	
    /**
     * Example: module "hive" needs localPath/hive on the target; it then creates etc/hive, copies
     * hive/version into it and creates logs/hive. It returns false, with nothing created, when the
     * source is missing.
     */
    private boolean prepareModuleDirs(String module) throws Exception {
		String srcPath = localPath + "/" + module;
		String dstEtcPath = etcPath + "/" + module;
		if (!executor.targetExists(srcPath)) {
			return false;
		}
		configExecutor.mkdirs(dstEtcPath);
		configExecutor.copyFile(srcPath+"/version", dstEtcPath+"/version");
		String moduleLogPath = logsPath + "/" + module;
		executor.targetMkdirs(moduleLogPath);
		return true;
    }
	
	/**
	 * Turns every backslash into a slash, e.g. "C:\tmp\x" becomes "C:/tmp/x"; a path with no
	 * backslashes is returned unchanged.
	 */
	private static String toUnixPath(String filePath) {
		return filePath.replace('\\', '/');
	}

	/**
	 * Replaces properties inside an existing XML file, so callers copy a template into place
	 * before calling this.
	 */
	private void writeXmlFile(String path, Map<String,String> props) throws Exception {
		configExecutor.replaceXmlProperties(path, props, null, null);
	}
	
	/**
	 * Severities used in this class are 0 for the deploy failure, 2 for major steps and 3 for
	 * per-module detail.
	 */
	private void log(byte severity, String key, String message) {
		monitor.log(severity, key, message, null);
	}
}
