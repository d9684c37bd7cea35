/*
 * Static entry points for runtime validation, installation and deployment, most of which forward
 * to HdpRuntimeFactory or IHdpAdapter.API. getRuntimeDeployProperties builds one map keyed
 * "host:key". It reads the local deploy.inf first, then each remote node's deploy.inf copied over
 * SSH into a .tmp directory. In demo mode it then overwrites the hadoop entry from the local
 * deploy configuration. readDeployProperties parses every deploy.inf the same way.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.impl.runtime.HdpRuntimeFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

class RuntimeFacade {
	private final static transient HdpEngineLogger logger = new HdpEngineLogger(RuntimeFacade.class);
	
	/**
	 * Returns true only for an exact match with the HADOOP constant; a null name gives false.
	 */
	public static boolean isHadoop(String name) { return HdpEngineConstants.HADOOP.equals(name); }
	
	public static HdpStatus validateRuntimeModules(IHdpRuntimeConfigurationWorkingCopy configWc) throws HdpException {
		Map<String, String> versions = new HashMap<>();
		for (IHdpRuntimeModuleWorkingCopy ms : configWc.getRuntimeModulesWorkingCopy()) {
			String name = ms.getName();
			String workingVersion = ms.getWorkingVersion();
			// Modules without a working version are left out, so the adapter only checks modules
			// that have a version set; if a name repeats, its last version wins.
			if (workingVersion != null) {
				versions.put(name, workingVersion);
			}
		}
		
		String result = IHdpAdapter.API.validateRuntimeModules(versions);
		// A null message from the adapter means the versions passed, and this method then returns
		// null rather than a success status, so callers must test for null. Any message becomes an
		// ERROR status with code 0.
		if (result == null) {
			return null;
		} else {
			return new HdpStatus(HdpStatus.ERROR, 0, result, null);
		}
	}

	public static String[] getInstallPackageFileNames(Map<String, String> properties, IHdpRuntimeModuleWorkingCopy wc) throws HdpException {
		return HdpRuntimeFactory.getRuntimeInstallPackageFileNames(properties, wc);
	}
	
	public static boolean isModuleInstalled(Map<String, String> properties, IHdpRuntimeModuleWorkingCopy wc) throws HdpException {
		return HdpRuntimeFactory.isRuntimeModuleInstalled(properties, wc);
	}
	
	public static HdpStatus installPackageFiles(IHdpRuntimeConfigurationWorkingCopy wc, Map<String, String> properties, 
			IHdpRuntimeModuleWorkingCopy ms, String[] fileNames, File[] files, IHdpProgressMonitor monitor) throws HdpException {
		return HdpRuntimeFactory.runtimeInstallPackageFiles(wc, properties, ms, fileNames, files, monitor);
	}
	
	public static String[] retrieveInstallPackageFiles(Map<String, String> properties, IHdpRuntimeModuleWorkingCopy ms, File projectLocationDir) throws HdpException {
		return HdpRuntimeFactory.retrieveRuntimeInstallPackageFiles(properties, ms, projectLocationDir);
	}
	
	public static HdpStatus installRuntime(String[] forceDownloadModules, 
			IHdpRuntimeConfigurationWorkingCopy runtimeConfig, 
			IHdpShellLogWriter log,
			IHdpProgressMonitor monitor) {
		logger.log(HdpLogger.FINEST,"installRuntime","start and clean cached uninstalledMvnProjects");
		
		HdpStatus status = HdpRuntimeFactory.installRuntime(forceDownloadModules, runtimeConfig, log, monitor);
		logger.log(HdpLogger.FINEST,"installRuntime","end with "+status.getMessage());

		return status;
	}
	
	public static HdpStatus installTool(IHdpRuntimeConfigurationWorkingCopy wc, IHdpProgressMonitor monitor) {
		return HdpRuntimeFactory.installTool(wc, monitor);
	}
	
	public static HdpStatus deployRuntime(IHdpRuntimeConfigurationWorkingCopy wc, 
			String[] hosts, 
			IHdpShellLogWriter logWriter,
			IHdpProgressMonitor monitor) {
		return HdpRuntimeFactory.deployRuntime(wc, hosts, logWriter, monitor);
	}
	
	public static void applyDefaultDeployTypes(IHdpRuntimeDeployConfigurationWorkingCopy deployWc) {
		IHdpDeployNodeType nodeType = deployWc.getDeployNodeType();
		// Every deploy module's working deploy type is replaced by the node type's default for
		// that module, discarding any earlier choice.
		for (IHdpRuntimeDeployModuleWorkingCopy wc:deployWc.getDeployMouldesWorkingCopy()) {
			wc.setWorkingDeployType(nodeType.getDefaultDeployType(wc));
		}
	}
	
	public final Map<String, String> getRuntimeDeployProperties(IHdpRuntimeConfigurationWorkingCopy wc) throws Exception {
		Map<String, String> deploy = new HashMap<>();
		
		// The local file is stored under the host "localhost". Remote entries are keyed by their
		// own host names, so the two sets stay apart unless a remote host is itself named
		// localhost.
		File deployLocalDir = new File(wc.getRuntimeLocationDirectory(), "local");
		if (deployLocalDir.exists()) {
			File deployInfFile = new File(deployLocalDir, "deploy.inf");
			if (deployInfFile.exists()) {
				readDeployProperties(deployInfFile, deploy, "localhost");
			}
		}
		
		StringWriter outLog = new StringWriter();
		IHdpRuntimeDeployConfigurationWorkingCopy localConfiguraitonWc = null;
		// Copies of remote deploy.inf files land here, one at a time, under the same file name.
		File tmpLocalDir = new File(wc.getRuntimeLocationDirectory(), ".tmp");
		if (!tmpLocalDir.exists()) {
			tmpLocalDir.mkdirs();
		}

		for (IHdpRuntimeDeployConfigurationWorkingCopy testWc:wc.getRuntimeDeployConfigurationsWorkingCopy()) {
			IHdpRuntimeDeployNode node = testWc.getRuntimeDeployNode();				
			// Local configurations are not read in this loop because the local file was read
			// above; only the last local one is remembered, for the demo step below.
			if (!node.isRemote()) {
				localConfiguraitonWc = testWc;
				continue;
			}
			
			IHdpRuntimeDeployRemoteNode remoteNode = (IHdpRuntimeDeployRemoteNode) node;
			
			// Standard output and error of every shell go to the same StringWriter, shared by all
			// hosts.
			ISshShell shell = IHdpEngine.API.createSshShell(
					remoteNode.getHost(), remoteNode.getRemotePort(), remoteNode.getRemoteUser(), 
					remoteNode.getRemoteProfileScript(), outLog, outLog);
			shell.open();
			String host = remoteNode.getHost();
			
			try {
				String remoteDeployPath = remoteNode.getRuntimeRemoteDeployPath();
				String deployInfFile = remoteDeployPath+"/local/deploy.inf";
				File tmpDeployInfFile = new File(tmpLocalDir, "deploy.inf");
				// Deleting the previous copy first ensures the exists check below reflects this
				// host's download, not a file left by the host before it.
				tmpDeployInfFile.delete();
				shell.copyFileFromRemote(deployInfFile, tmpLocalDir);
				if (tmpDeployInfFile.exists()) {
					readDeployProperties(tmpDeployInfFile, deploy, host);
				} else {
					logger.log(HdpLogger.INFO,"getRuntimeDeployProperties","remote file does not exist: "+remoteDeployPath);
				}
			} catch (Exception ex) {
				logger.log(HdpLogger.SEVERE, "getRuntimeDeployProperties", "Fail to read deploy properties from  "+remoteNode.getHost()+", "+ex.getMessage(), ex);
			}
			
			shell.close();
		}
		
		if (IHdpEngine.API.isDemo() && localConfiguraitonWc != null) {
			// This is done only when a local configuration was found in the loop; without one
			// the map is returned as read.
			String localHost = localConfiguraitonWc.getRuntimeDeployNode().getHost();
			for (IHdpRuntimeDeployModuleWorkingCopy mc:localConfiguraitonWc.getDeployMouldesWorkingCopy()) {
				String module = mc.getModuleName();
				IHdpRuntimeModuleWorkingCopy ms = mc.getRuntimeModuleWorkingCopy();
				String moduleVersion = ms.getWorkingVersion();
				String deployType = mc.getWorkingDeployType().getCode();
				
				// Only the hadoop module is written. For local host "h1", deploy type code "A" and
				// version "2.7", the entry "h1:hadoop" becomes "A:2.7", replacing any value read
				// from that host's file.
				if (HdpEngineConstants.HADOOP.equals(module)) {
					deploy.put(localHost+":"+module, deployType+":"+moduleVersion);
				}
			}
			
			return deploy;
		} else {
			return deploy;
		}
	}
	
	/**
	 * Each trimmed line is split at its first colon; lines with no colon, or with the colon first,
	 * are skipped. One leading colon of the value is dropped: for host "h1", both "hadoop::x:2.7"
	 * and "hadoop:x:2.7" give key "h1:hadoop" and value "x:2.7". A later line with the same key
	 * overwrites an earlier one.
	 */
	private static void readDeployProperties(File deployFile, Map<String, String> deploy, String host) {
		logger.log(HdpLogger.FINEST,"readDeployProperties","start: "+host+", file:"+deployFile.getAbsolutePath());
		
		FileReader fileReader = null;
		LineNumberReader lineNumberReader = null;
		try {
			fileReader = new FileReader(deployFile);
			lineNumberReader = new LineNumberReader(fileReader);
			String line;
			while ((line=lineNumberReader.readLine())!=null) {
				line = line.trim();
				int index = line.indexOf(':');
				if (index>0) {
					String key = line.substring(0, index);
					String value = line.substring(index+1);
					if (value.startsWith(":")) {
						value = value.substring(1);
					}
					deploy.put(host+":"+key, value);
					logger.log(HdpLogger.FINEST,"readDeployProperties","add: "+host+":"+key+"="+value);
				}
			}
			
			logger.log(HdpLogger.FINEST,"readDeployProperties","end");

		} catch (Exception ex) {
			logger.log(HdpLogger.SEVERE,"readDeployProperties","Fail to retrieve deploy properties: "+ex.getMessage(), ex);
		} finally {
			// Both readers are closed, and errors from close are ignored.
			if (lineNumberReader!=null) {
				try { lineNumberReader.close();} catch (Exception ee) {}
			}
			if (fileReader!=null) {
				try { fileReader.close();} catch (Exception ee) {}
			}
		}
	}
}
