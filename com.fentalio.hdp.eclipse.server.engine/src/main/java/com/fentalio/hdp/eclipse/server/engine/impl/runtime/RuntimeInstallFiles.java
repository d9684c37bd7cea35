/*
 * Maps a runtime module's distributions to artifact files in the local Maven repository and to
 * package file names. Each artifact lives at
 * com/fentalio/<artifactId>/<version>/<artifactId>-<version>[-<classifier>].<type> under
 * getRepositoryDirectory. That is the folder MavenBuildRunner passes as maven.repo.local unless
 * setLocalRepository replaces it. isRuntimeModuleInstalled checks that those files exist,
 * getInstallPackageFileNames only computes target names, and retrieveRuntimeInstallPackageFiles
 * copies each artifact under that name into an installation folder. Target names come from
 * resolveVersionPlaceholders, which fills in versions from the same map.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDistribution;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For installing or deploying runtime.
 */
class RuntimeInstallFiles {
	private final static transient HdpEngineLogger logger = new HdpEngineLogger(RuntimeInstallFiles.class);
	
	/**
	 * The list of all runtime files included in the runtime package created or deployed into generated package.
	 */
	static String[] getInstallPackageFileNames(final Map<String, String> versions, final IHdpRuntimeModuleWorkingCopy runtime) throws HdpException {
		// Returns one name per distribution, in order, computed exactly like the target names in
		// retrieveRuntimeInstallPackageFiles and without touching the disk.
		logger.log(HdpLogger.FINEST, "getRuntimeInstallPackageFileNames", "start module: " + runtime.getName());

		final List<String> fileNames = new ArrayList<String>();
		for(final IHdpRuntimeDistribution distribution : runtime.getDistributions()) {
			final String fileNameFormat = distribution.getFileName();
			final String fileName = resolveVersionPlaceholders(versions, fileNameFormat);
			fileNames.add(fileName);
		}
		logger.log(HdpLogger.FINEST, "getRuntimeInstallPackageFileNames", "end list: " + fileNames.size());
		return fileNames.toArray(new String[fileNames.size()]);
	}

	/**
	 * Check if the runtime is installed locally.
	 */
	static boolean isRuntimeModuleInstalled(final Map<String, String> versions, final IHdpRuntimeModuleWorkingCopy runtime) {
		final String moduleName = runtime.getName();
		final String moduleVersion = runtime.getWorkingVersion();
		for(final IHdpRuntimeDistribution distribution : runtime.getDistributions()) {
			final String artifactId = distribution.getArtifactId();
			// A classifier found for the module name and versions map takes priority over the
			// distribution's own classifier; with neither, the path has no classifier part.
			final String moduleClassifier = IHdpAdapter.API.getMouldeClassifier(moduleName, versions);
			
			// Example: artifactId core, version 2.0, no classifier and type jar give
			// com/fentalio/core/2.0/core-2.0.jar.
			String artifactPath = "com/fentalio/" + artifactId + "/" + moduleVersion + "/"+artifactId+"-"+moduleVersion;
			final String classifier = moduleClassifier != null?moduleClassifier:distribution.getClassifier();
			if (classifier!=null) {
				artifactPath += "-"+classifier;
			}
			artifactPath += "."+distribution.getType();
			
			final File file = new File(getRepositoryDirectory(), artifactPath);
			final boolean isExists = file.exists();
			logger.log(HdpLogger.FINEST, "isRuntimeModuleInstalled", "path: " + artifactPath + " exits: " + isExists);
			// The first missing artifact returns false; a module with no distributions counts as
			// installed.
			if (!isExists) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Copy all runtime files into installation folder for packaging or deployment.
	 * @return fileNames that need to be written and uploaded.
	 */
	public static String[] retrieveRuntimeInstallPackageFiles(final Map<String, String> versions, final IHdpRuntimeModuleWorkingCopy runtime, final File installationDir) throws HdpException {
		logger.log(HdpLogger.FINEST, "retrieveRuntimeInstallPackageFiles", "start module: " + runtime.getName());
		
		final String moduleName = runtime.getName();
		final String moduleVersion = runtime.getWorkingVersion();
		
		final List<String> fileNames = new ArrayList<String>();
		for(final IHdpRuntimeDistribution distribution : runtime.getDistributions()) {
			final String artifactId = distribution.getArtifactId();
			final String moduleClassifier = IHdpAdapter.API.getMouldeClassifier(moduleName, versions);
			
			String artifactPath = "com/fentalio/" + artifactId + "/" + moduleVersion + "/"+artifactId+"-"+moduleVersion;
			final String classifier = moduleClassifier != null ? moduleClassifier : distribution.getClassifier();
			if (classifier!=null) {
				artifactPath += "-"+classifier;
			}
			artifactPath += "."+distribution.getType();
			
			final File sourceFile = new File(getRepositoryDirectory(), artifactPath);
			// create target file
			final String fileNameFormat = distribution.getFileName();
			final String fileName = resolveVersionPlaceholders(versions, fileNameFormat);
			// The repository file keeps its Maven name, while the copy takes the distribution's
			// file name pattern with versions filled in.
			final File targetFile = new File(installationDir, fileName);
			
			logger.log(HdpLogger.FINEST, "retrieveRuntimeInstallPackageFiles", "copyFile to: " + targetFile.getAbsolutePath());
			try {
				FileUtil.copyFile(sourceFile, targetFile);
				fileNames.add(targetFile.getName());
			} catch(final Exception ex) {
				String errorMessage = ex.getMessage();
				if (errorMessage == null) {
					errorMessage = ex.getClass().getName();
				}
				logger.log(HdpLogger.SEVERE, "executeScript", "Fail to copy file: " + errorMessage, ex);
				throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
						 "Fail to copy file: "+errorMessage, ex));
			}
		}
		final String[] list = fileNames.toArray(new String[fileNames.size()]);
		logger.log(HdpLogger.FINEST, "retrieveRuntimeInstallPackageFiles", "end with: " + list.length);
		return list;
	}

	static File getMavenDirectory() {
		final File root = IHdpEngine.API.getRuntimeRoot();
		// Maven itself, its repository and the artifact lookups all live under the .maven folder
		// of the runtime root.
		return new File(root, ".maven");
	}
	
	static File getRepositoryDirectory() {
		return new File(getMavenDirectory(), ".repository");
	}
	
	/**
	 * For string arguments in format: xxxx${hadoop.version}/yyyy${hbase.version}, return xxxx0.98.11/yyyy1.1.1
	 */
	static String resolveVersionPlaceholders(final Map<String, String> versions, final String arguments) throws HdpException {
		// Each pass replaces the first ${...} left in the string, then searches again from the
		// start. With {hbase=1.1.1}, lib-${hbase.version}.jar has key hbase.version, which becomes
		// module hbase once the 8-character .version suffix is dropped, giving lib-1.1.1.jar.
		String str = arguments;
		int from = str.indexOf("${");
		while(from>=0) {
			// Work stops at the first placeholder with no closing brace, a key not ending in
			// .version, or a module missing from the map; that placeholder and any after it stay
			// as written.
			int to = str.indexOf("}", from);
			if (to < 0) {
				break;
			}
			final String key = str.substring(from+2, to);
			if (!key.endsWith(".version")) {
				break;
			}
			final String module = key.substring(0, key.length()-8);
			final String moduleVersion = versions.get(module);
			if (moduleVersion==null) {
				break;
			}
			// replace
			final String prefix = str.substring(0,  from);
			final String suffix = str.substring(to+1);
			str = prefix + moduleVersion + suffix;
			
			// find next
			from = str.indexOf("${");
		}
		return str;
	}
	
}
