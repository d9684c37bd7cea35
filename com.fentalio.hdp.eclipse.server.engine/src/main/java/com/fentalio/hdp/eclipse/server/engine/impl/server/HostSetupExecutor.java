/*
 * Runs host setup steps directly on the local file system. Target paths are used as they are, or
 * in cygwin mode converted from "/cygdrive/x/..." form by toLocalFile. getConfigExecutor creates
 * one HostSetupConfigExecutor with the same cygwin flag and a null temp directory, then returns
 * that same instance on later calls. open, close and uploadConfig do nothing.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfigExecutor;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupExecutor;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;

class HostSetupExecutor implements IHdpHostSetupExecutor {
	private static final HdpEngineLogger LOGGER = new HdpEngineLogger(
			HostSetupExecutor.class);

	private boolean cygwin;
	private HostSetupConfigExecutor configExecutor;
	
	public HostSetupExecutor(boolean bCygwin) {
		this.cygwin = bCygwin;
	}

	/**
	 * The executor is created on the first call and reused afterwards.
	 */
	public IHdpHostSetupConfigExecutor getConfigExecutor() {
		if (configExecutor != null){
			return configExecutor;
		}		
		configExecutor = new HostSetupConfigExecutor(cygwin, null);
		return configExecutor;
	}

	public void uploadConfig() {
	}

	public void open() throws Exception {
	}

	@Override
	public void close() throws Exception {
	}

	public void targetDeleteFile(String path) throws Exception {
		File file = toLocalFile(path);
		if (!file.exists()) {
			return;
		}		
		// Children are deleted first, because File.delete fails on a directory that is not empty.
		// Children are passed by absolute path. These paths do not start with "/cygdrive/", so
		// toLocalFile keeps them as they are.
		if (file.isDirectory()){
			File[] children = file.listFiles();
			if (children != null){
				for(File child : children){
					targetDeleteFile(child.getAbsolutePath());
				}
			}			
    	}		
		// A failed delete is only logged as a warning. No exception is thrown.
		if (!file.delete()) {
			LOGGER.log(HdpLogger.WARNING, "deleteFile", 
					new StringBuilder().append("Fail to delete directory or file: ").append(file.getAbsolutePath())
					.toString());
		}
	}

	public void targetMkdirs(String path) throws Exception {
		File dir = toLocalFile(path);
		if (dir.exists()) {
			return ;
		}

		LOGGER.log(HdpLogger.INFO, "mkdirs",
				new StringBuilder().append("Create Directory: ")
					.append(path).toString());
		// mkdirs reports failure by returning false, so that result is turned into an exception
		// here.
		if (!dir.mkdirs()) {
			throw new Exception(new StringBuilder()
						.append("Fail to create directory: ").append(path)
						.toString());
		}
	}

	public boolean targetExists(String path) throws Exception {
		File f = toLocalFile(path);
		return f.exists();
	}

	public void targetWriteFile(String path, String content) throws Exception {
		File file = toLocalFile(path);
		FileUtil.writeFile(file, content);
	}
	
	/**
	 * Only the destination is mapped. fromFile is already a local File.
	 */
	public void copyToRemote(File fromFile, String toPath) throws Exception {
		File toFile = toLocalFile(toPath);
		FileUtil.copyFile(fromFile, toFile);
	}

	// In cygwin mode "/cygdrive/x/..." becomes "x:/...".
	private File toLocalFile(String file) {
		if (!cygwin) {
			return new File(file);
		}

		if (!file.startsWith("/cygdrive/")) {
			LOGGER.log(
					HdpLogger.FINEST,
					"getFile",
					new StringBuilder().append("file is not cygwin path: ")
							.append(file).toString());
			return new File(file);
		}

		String driveLetter = file.substring(10, 11);
		String name = file.substring(11);
		LOGGER.log(
				HdpLogger.FINEST,
				"getFile",
				new StringBuilder().append("file: ").append(driveLetter).append(":")
						.append(name).toString());
		return new File(new StringBuilder().append(driveLetter).append(":")
				.append(name).toString());
	}
}
