/*
 * Carries out configuration steps for host setup on target paths. Each path is mapped to a local
 * file by resolveLocalFile. One constructor maps by cygwin drive form; the other maps by pairs of
 * remote prefixes and local directories. Rewriting steps copy the target into a temp file in
 * tempDir, transform it into a second temp file, and copy the result back. The temp files are
 * deleted in finally blocks. Command arrays passed to addExecute are collected in call order and
 * can be read back with getExecutes. resolveProperyValues expands placeholders inside a caller's
 * map in place.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfigExecutor;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

class HostSetupConfigExecutor implements IHdpHostSetupConfigExecutor {
	private static final HdpEngineLogger LOGGER = new HdpEngineLogger(
			HostSetupConfigExecutor.class);
	/**
	 * Holds each array given to addExecute, in call order.
	 */
	private ArrayList<String[]> executes = new ArrayList<String[]>();

	/**
	 * The cygwin constructor leaves these four fields null. When cygwin is false and
	 * remoteRuntimePath is null, resolveLocalFile uses paths as they are.
	 */
	private File runtimeDir;
	private File serverEtcDir;
	private String remoteRuntimePath;
	private String remoteServerEtcPath;
	private File tempDir;
	private boolean cygwin;

	/**
	 * tempDir may be null, as HostSetupExecutor passes it. File.createTempFile then uses the
	 * system's default temp directory.
	 */
	public HostSetupConfigExecutor(boolean bCygwin, File tempDir) {
		this.cygwin = bCygwin;
		this.tempDir = tempDir;
		LOGGER.log(HdpLogger.INFO, "CONSTRUCT", new StringBuilder().append("bCygwin: ").append(bCygwin).toString());
	}

	/**
	 * cygwin stays false here. runtimeDir and serverEtcDir must not be null, because the log call
	 * below dereferences them.
	 */
	public HostSetupConfigExecutor(File runtimeDir, File serverEtcDir,
			String remoteRuntimePath, String remoteServerEtcPath, File tempDir) {
		this.runtimeDir = runtimeDir;
		this.serverEtcDir = serverEtcDir;
		this.remoteRuntimePath = remoteRuntimePath;
		this.remoteServerEtcPath = remoteServerEtcPath;
		this.tempDir = tempDir;
		LOGGER.log(HdpLogger.INFO, "CONSTRUCT",
				new StringBuilder().append("runtimeDir: ")
						.append(runtimeDir.getAbsolutePath())
						.append(", serverEtcDir: ")
						.append(serverEtcDir.getAbsolutePath())
						.append(", remoteRuntimePath: ")
						.append(remoteRuntimePath)
						.append(", remoteServerEtcPath: ")
						.append(remoteServerEtcPath).toString());
	}

	/**
	 * Only takes the last name element of the path. No local mapping is done.
	 */
	public String getFileName(String path) throws Exception {
		File file = new File(path);
		return file.getName();
	}

	public boolean exists(String path) throws Exception {
		File f = resolveLocalFile(path);
		return f.exists();
	}

	public void mkdirs(String path) throws Exception {
		File dir = resolveLocalFile(path);
		if (dir.exists()) {
			LOGGER.log(HdpLogger.INFO, "mkdirs",
					new StringBuilder().append("dir exist, path: ")
							.append(path).append(", dir: ")
							.append(dir.getAbsolutePath()).toString());
		} else {
			LOGGER.log(HdpLogger.INFO, "mkdirs",
					new StringBuilder().append("Create Directory: ")
							.append(path).append(", dir: ")
							.append(dir.getAbsolutePath()).toString());
			if (!dir.mkdirs()) {
				throw new Exception(new StringBuilder()
						.append("Fail to create directory: ").append(path)
						.toString());
			}
		}
	}

	/**
	 * Each entry is built from the given path, not the local directory, so results can be passed
	 * back to the other methods here. A directory that is missing or cannot be read gives an empty
	 * array.
	 */
	public String[] listDir(String path) throws Exception {
		File dir = resolveLocalFile(path);
		File[] files = dir.listFiles();
		if (files == null){
			LOGGER.log(HdpLogger.INFO, "listDir", 
					new StringBuilder().append("files is null, path: ").append(path).append(", dir: ").append(dir.getAbsolutePath()).toString());
			return new String[0];
		}
		LOGGER.log(HdpLogger.INFO, "listDir", 
				new StringBuilder().append("files is length: ").append(files.length).append(", path: ").append(path).append(", dir: ").append(dir.getAbsolutePath()).toString());
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			fileNames[i] = path + "/" + files[i].getName();
		}
		return fileNames;
	}

	/**
	 * A source that is missing or not a regular file is skipped quietly, with only a FINEST log
	 * line.
	 */
	public void copyFile(String fromPath, String toPath) throws Exception {
		File fromFile = resolveLocalFile(fromPath);
		File toFile = resolveLocalFile(toPath);
		if (!fromFile.exists()) {
			LOGGER.log(HdpLogger.FINEST, "copyFile", 
					new StringBuilder().append("Warn: Copy from : ").append(fromFile.getAbsolutePath()).append(" file does not exist").toString());
			return ;
		}
		if (!fromFile.isFile()) {
			LOGGER.log(HdpLogger.FINEST, "copyFile", 
					new StringBuilder().append("Warn: Copy from : ").append(fromFile.getAbsolutePath()).append(" is not file").toString());
			return ;
		}

		LOGGER.log(HdpLogger.FINEST, "copyFile", 
				new StringBuilder().append("Copy from : ").append(fromFile.getAbsolutePath()).append(" to: ").append(toFile.getAbsolutePath()).toString());
		FileUtil.copyFile(fromFile, toFile);
	}

	/**
	 * A source that is missing or not a directory is skipped, with only a log line.
	 */
	public void copyDirectory(String fromPath, String toPath) throws Exception {
		File fromFile = resolveLocalFile(fromPath);
		File toFile = resolveLocalFile(toPath);
		if (!fromFile.exists()) {
			LOGGER.log(HdpLogger.FINEST, "copyDirectory", 
					new StringBuilder().append("Warn: Copy from : ").append(fromFile.getAbsolutePath()).append(" file does not exist").toString());
			return ;
		}
		if (!fromFile.isDirectory()) {
			LOGGER.log(HdpLogger.FINEST, "copyFile", 
					new StringBuilder().append("Warn: Copy from : ").append(fromFile.getAbsolutePath()).append(" is not directory").toString());
			return ;
		}

		LOGGER.log(HdpLogger.FINEST, "copyDirectory", 
				new StringBuilder().append("Copy from : ").append(fromFile.getAbsolutePath()).append(" to: ").append(toFile.getAbsolutePath()).toString());
		FileUtil.copyDirectory(fromFile, toFile);
	}
	
	// Substitutes ${a:b:...} with the first name found in valueMap; values left
	// unresolved are removed when bRemoveNotResolved is set.
	public void  resolveProperyValues(Map<String, String> map, Map<String, String> valueMap, boolean bRemoveNotResolved){
		// The keys are copied first because map.remove below would break an iterator over the live
		// key set.
		String[] keys = map.keySet().toArray(new String[map.size()]);
		String value;
		for (String key : keys) {
			value = map.get(key);
			// Every value in map must be non-null, or indexOf throws.
			int index1 = value.indexOf("${");
			int index2 = 0;
			boolean bHasChanged = false;
			boolean bHasUnsolved = false;
			// Names inside the braces are tried left to right. For example, with valueMap {B=x},
			// "a${A:B}c" first misses A, then finds B, and becomes "axc".
			while ((index1 >= 0) && ((index2 = value.indexOf("}", index1)) >= 0)) {
				String propPtn = value.substring(index1 + 2, index2);
				String[] propNames = propPtn.split(":");
				String propValue = null;
				
				for (String propName : propNames) {
					propValue = valueMap.get(propName);
					if (propValue != null){
						LOGGER.log(HdpLogger.FINEST, "resolveProperyValues", 
								new StringBuilder().append("Replace propName: ").append(propName).append(", propValue: ").append(propValue).toString());
						break;
					}
				}
				
				if (propValue != null) {
					bHasChanged = true;
					String placeholder = value.substring(index1, index2 + 1);
					value = new StringBuilder().append(value.substring(0, index1)).append(propValue).append(value.substring(index2 + 1)).toString();
					// Searching again from index1 lets a substituted value containing ${...} be
					// resolved in turn; a value holding its own placeholder is searched past instead.
					index1 = value.indexOf("${", propValue.contains(placeholder) ? index1 + propValue.length() : index1);
				} else {
					bHasUnsolved = true;
					// An unresolved placeholder stays in place, and the search moves on one
					// character.
					index1 = value.indexOf("${", index1 + 1);
				}
			}
			
			// Any "$${" that is still present and followed by a '}' also marks the entry as
			// unresolved.
			if ((index1 = value.indexOf("$${")) >= 0){
				if ((value.indexOf("}", index1) > 0))
					bHasUnsolved = true;
			}
			
			// Without bRemoveNotResolved, a changed value is written back even if some
			// placeholders are still unresolved.
			if (bRemoveNotResolved && bHasUnsolved){ 
				map.remove(key);
			}else if (bHasChanged){
				LOGGER.log(HdpLogger.FINEST, "resolveProperyValues", 
						new StringBuilder().append("Replace key: ").append(key).append(", value: ").append(value).toString());
				map.put(key, value);
			}
		}
	}

	/**
	 * Errors are logged and not rethrown, so the caller carries on. The two temp files are deleted
	 * whether or not the steps succeed.
	 */
	public void replaceProperties(String path, Map<String, String> properties) throws Exception{
		File tmpFromFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);
		File tmpToFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);		
		try{
			copyToLocal(path, tmpFromFile);
			FileUtil.replaceProperties(tmpFromFile, tmpToFile, properties);			
			copyToTarget(tmpToFile, path);
		}catch(Exception ex){
			LOGGER.log(HdpLogger.SEVERE, "replaceProperties", 
					new StringBuilder().append("Fail to replace properties, path:").append(path).append(", tmpFromFile: ").append(tmpFromFile.getAbsolutePath()).append(", ").append(ex.getMessage()).toString(), ex);
		}finally{
			if (tmpFromFile.exists()){
				tmpFromFile.delete();
			}
			if (tmpToFile.exists()){
				tmpToFile.delete();
			}
		}		
	}

	/**
	 * Errors propagate to the caller. The temp file is still deleted.
	 */
	public void writeFile(String path, String content) throws Exception {
		File tmpFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);
		try{			
			FileUtil.writeFile(tmpFile, content);					
			copyToTarget(tmpFile, path);
		}finally{
			if (tmpFile.exists()){
				tmpFile.delete();
			}
		}		
	}

	/**
	 * Errors are logged and then rethrown.
	 */
	public void writeProperties(String path, Map<String, String> properties) throws Exception {
		File tmpFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);
		
		try{			
			FileUtil.writeProperties(tmpFile, properties);
			copyToTarget(tmpFile, path);
		}catch(Exception ex){
			LOGGER.log(HdpLogger.SEVERE, "replaceProperties", 
					new StringBuilder().append("Fail to replace properties, path:").append(path).append(", tmpFromFile: ").append(tmpFile.getAbsolutePath()).append(", ").append(ex.getMessage()).toString(), ex);
			throw ex;
		}finally{
			if (tmpFile.exists()){
				tmpFile.delete();
			}
		}		
	}
	
	public void replaceXmlProperties(String path,
			Map<String, String> properties, String[] includePrefixes, String[] excludePrefixes) throws Exception{
		File tmpFromFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);
		File tmpToFile = File.createTempFile("hdpServerDeploy", ".tmp", this.tempDir);		
		try{
			// If the target does not exist, tmpFromFile stays as the empty file createTempFile
			// made.
			if (exists(path)){
				copyToLocal(path, tmpFromFile);
			}
			ConfigXmlFilter.filterConfig(tmpFromFile, tmpToFile, properties, includePrefixes, excludePrefixes);			
			copyToTarget(tmpToFile, path);
		}catch(Exception ex){
			LOGGER.log(HdpLogger.SEVERE, "replaceXmlProperties", 
					new StringBuilder().append("Fail to replace properties, path:").append(path).append(", tmpFromFile: ").append(tmpFromFile.getAbsolutePath()).append(", ").append(ex.getMessage()).toString(), ex);
			throw ex;
		}finally{
			if (tmpFromFile.exists()){
				tmpFromFile.delete();
			}
			if (tmpToFile.exists()){
				tmpToFile.delete();
			}
		}		
	}

	public void addExecute(String[] value) {
		this.executes.add(value);
	}

	/**
	 * Creates a new outer array. The inner arrays are the ones that were passed to addExecute.
	 */
	final String[][] getExecutes() {
		return this.executes
				.toArray(new String[this.executes.size()][]);
	}
	
	/**
	 * "Remote" paths are local here too: both helpers map the path through resolveLocalFile.
	 */
	private void copyToLocal(String path, File dest) throws Exception{
		File fromFile = resolveLocalFile(path);
		FileUtil.copyFile(fromFile, dest);
	}
	
	private void copyToTarget(File src, String path) throws Exception{
		File destFile = resolveLocalFile(path);
		FileUtil.copyFile(src, destFile);
	}
	
	// Maps a target path to a local file: via the runtime/etc directory pairs,
	// or from "/cygdrive/x/..." to "x:/..." in cygwin mode.
	private File resolveLocalFile(String remotePath) throws Exception{
		// In prefix mode the runtime prefix is checked first. For example, with remoteRuntimePath
		// "/opt/rt", "/opt/rt/conf/a.xml" maps to runtimeDir plus "/conf/a.xml". A path matching
		// neither prefix throws.
		if (!cygwin){
			if (remoteRuntimePath == null)
				return new File(remotePath);
			else{
				if (remotePath.startsWith(remoteRuntimePath))
					return new File(runtimeDir, remotePath.substring(remoteRuntimePath.length()));
				else if (remotePath.startsWith(remoteServerEtcPath))
					return new File(serverEtcDir, remotePath.substring(remoteServerEtcPath.length()));
				else{
					LOGGER.log(HdpLogger.SEVERE, "getLocalPath", 
							new StringBuilder().append("Fail to find match path: ").append(remotePath).toString());
					throw new Exception(new StringBuilder().append("Fail to find match path: ").append(remotePath).toString());
				}
			}
		} else {			
			if (!remotePath.startsWith("/cygdrive/")){
				LOGGER.log(HdpLogger.FINEST, "getFile", 
						new StringBuilder().append("file is not cygwin path: ").append(remotePath).toString());
				return new File(remotePath);
			} else{
				// "/cygdrive/" is 10 characters long, so index 10 is the drive letter. For
				// example, "/cygdrive/c/tmp/x" becomes "c:/tmp/x". The path must have at least one
				// character after the prefix, or substring throws.
				String driveLetter = remotePath.substring(10, 11);
				String name = remotePath.substring(11);
				LOGGER.log(HdpLogger.FINEST, "getFile", 
						new StringBuilder().append("file: ").append(driveLetter).append(":").append(name).toString());
				return new File(new StringBuilder().append(driveLetter).append(":").append(name).toString());
			}
		}
	}
}
