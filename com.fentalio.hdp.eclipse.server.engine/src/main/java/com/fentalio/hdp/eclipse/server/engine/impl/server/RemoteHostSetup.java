/*
 * Prepares a server's setup on a remote node over an SSH shell. open creates output and error logs
 * under setupDir/.setup and opens the shell that every target and copy method uses, so open must
 * come first, and close releases the shell and logs. getConfigExecutor hands out one
 * HostSetupConfigExecutor that fills setupDir locally. uploadConfig then packs setupDir's var and
 * setup.inf into a tar.gz, uploads and unpacks it in remoteServerPath, and runs the executor's
 * commands. copyToRemote carries every upload, including the archive and targetWriteFile's
 * temporary files.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfigExecutor;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupExecutor;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.Writer;

class RemoteHostSetup implements IHdpHostSetupExecutor {
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(RemoteHostSetup.class);
	private IHdpRuntimeDeployRemoteNode remoteNode;
	private File localRuntimeDir;
	private File setupDir;
	private String remoteRuntimePath;
	private String remoteServerPath;
	private File tmpDir;
	private ISshShell sshShell;
	/**
	 * Created and cached on the first getConfigExecutor call; while it is null, uploadConfig runs
	 * no commands.
	 */
	private HostSetupConfigExecutor configExecutor;
	private Writer outputWriter, errorWriter;

	RemoteHostSetup(IHdpRuntimeDeployRemoteNode remoteNode, File localRuntimeDir, File setupDir, String remoteRuntimePath, String remoteServerPath,
			File tmp) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "Tmp Directory: " + tmp.getAbsolutePath());
		this.remoteNode = remoteNode;
		this.localRuntimeDir = localRuntimeDir;
		this.setupDir = setupDir;
		this.remoteRuntimePath = remoteRuntimePath;
		this.remoteServerPath = remoteServerPath;
		this.tmpDir = tmp;
	}

	public IHdpHostSetupConfigExecutor getConfigExecutor() {
		if (configExecutor != null) {
			return configExecutor;
		}
		// The first call deletes setupDir and its contents, including the .setup log directory if
		// open has already created it.
		if (setupDir.exists()) {
			FileUtil.delete(setupDir);
		}
		setupDir.mkdirs();
		configExecutor = new HostSetupConfigExecutor(localRuntimeDir, setupDir, remoteRuntimePath, remoteServerPath, tmpDir);
		return configExecutor;
	}

	public void uploadConfig() throws Exception {
		logger.log(HdpLogger.FINEST, "releaseConfigExecutor", "start");
		File tgzFile = new File(tmpDir, "setup.tar.gz");
		FileUtil.tgz(new File[] { new File(setupDir, "var"), new File(setupDir, "setup.inf") }, tgzFile);
		logger.log(HdpLogger.FINEST, "releaseConfigExecutor",
				"tgz tgzFile:" + tgzFile.getAbsolutePath() + " from:" + setupDir);
		// mkdir -p creates remoteServerPath and any missing parents before the archive is copied
		// into it.
		targetMkdirs(remoteServerPath);
		copyToRemote(tgzFile, remoteServerPath + "/setup.tar.gz");
		logger.log(HdpLogger.FINEST, "releaseConfigExecutor", "tar xzf " + remoteServerPath + "/setup.tar.gz");
		// Old var/etc, var/setup.inf and setup.inf are removed before extracting, and tar's k flag keeps any
		// other existing remote file rather than overwriting it.
		sshShell.command(outputWriter, "cd " + remoteServerPath + ";rm -f -r var/etc; rm -f var/setup.inf setup.inf;tar xzfk " + remoteServerPath
				+ "/setup.tar.gz;rm -f " + remoteServerPath + "/setup.tar.gz");
		// Each command array from getExecutes runs in order, after the archive is unpacked.
		if (configExecutor != null) {
			String[] command;
			String[][] commands = configExecutor.getExecutes();
			int len = commands.length;
			for (int i = 0; i < len; i++) {
				command = commands[i];
				sshShell.execute(command, outputWriter, errorWriter);
			}
		}
		logger.log(HdpLogger.FINEST, "releaseConfigExecutor", "end");
	}

	public void open() throws Exception {
		File dir;
		logger.log(HdpLogger.FINEST, "open", "open shell");
		if (!((dir = new File(setupDir, ".setup")).exists())) {
			dir.mkdirs();
		}
		// The same two writers receive the shell's own output and the output of every command run
		// through it.
		outputWriter = HdpEngineFactory.createLogWriter(dir, "output.log", false);
		errorWriter = HdpEngineFactory.createLogWriter(dir, "error.log", false);
		sshShell = IHdpEngine.API.createSshShell(remoteNode.getHost(), remoteNode.getRemotePort(), remoteNode.getRemoteUser(),
				remoteNode.getRemoteProfileScript(), outputWriter, errorWriter);
		sshShell.open();
	}

	@Override
	public void close() throws Exception {
		// Each release is tried on its own, so a failure in one still lets the others close.
		try {
			if (sshShell != null) {
				sshShell.close();
			}
		} catch (Exception e) {
		}
		try {
			if (errorWriter != null) {
				errorWriter.close();
			}
		} catch (Exception e) {
		}
		try {
			if (outputWriter != null) {
				outputWriter.close();
			}
		} catch (Exception e) {
		}
		logger.log(HdpLogger.FINEST, "close", "close shell");
	}

	public void targetDeleteFile(String path) throws Exception {
		logger.log(HdpLogger.FINEST, "deleteFile", "delete Path: " + path);
		sshShell.rm(new ShellOptions("-r", "-f", path));
	}

	public void targetMkdirs(String path) throws Exception {
		logger.log(HdpLogger.FINEST, "mkdirs", "mkdir Path: " + path);
		sshShell.mkdir(new ShellOptions("-p"), path);
	}

	public boolean targetExists(String path) throws Exception {
		boolean result = sshShell.test("-e", path);
		logger.log(HdpLogger.FINEST, "exists", "Does Path: " + path + " exist: " + result);
		return result;
	}

	public void targetWriteFile(String path, String contents) throws Exception {
		// The contents reach the remote path through a temporary local file in tmpDir, which is
		// deleted once copyToRemote returns or throws.
		File tmp = File.createTempFile("hdpServerDeploy", ".tmp", tmpDir);
		try {
			FileUtil.writeFile(tmp, contents);
			copyToRemote(tmp, path);
		} finally {
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	public void copyToRemote(File source, String dest) throws Exception {
		final String destName;
		logger.log(HdpLogger.FINEST, "copyToLocal", "copyFrom fromPath: " + source.getAbsolutePath() + ", toPath: " + dest);
		// An existing remote file at dest is removed before the upload.
		if (targetExists(dest)) {
			targetDeleteFile(dest);
		}
		// Created on every call, even when the names match and it goes unused; the finally block
		// deletes it.
		File workingFile = File.createTempFile("hdpServerDeployExternal", ".tmp", tmpDir);
		String sourceName = source.getName();
		File fileDest;
		destName = (fileDest = new File(dest)).getName();
		logger.log(HdpLogger.FINEST, "getFileName", "Path: " + dest + ", name: " + destName);
		String destPath = dest;
		int slash;
		String parentPath;
		// Parent of dest: /opt/srv/run.sh gives /opt/srv and /run.sh gives /. A name with no slash
		// is logged as severe and also uploaded to /.
		if ((slash = dest.lastIndexOf('/')) > 0) {
			parentPath = destPath.substring(0, slash);
		} else if (slash == 0) {
			parentPath = "/";
		} else {
			logger.log(HdpLogger.SEVERE, "getParentPath", "getParentPath path: " + destPath + ", path has no parent");
			parentPath = "/";
		}
		logger.log(HdpLogger.FINEST, "getParentPath", "getParentPath path: " + destPath + ", parent: " + parentPath);
		String parentDir = parentPath;
		try {
			// The upload keeps the local file name, so copy to a temp file and rename remotely when names differ
			if (!sourceName.equals(destName)) {
				FileUtil.copyFile(source, workingFile);
				source = workingFile;
			}
			sshShell.copyFileToRemote(source, parentDir);
			// The uploaded file keeps the working file's temporary name in parentDir, so mv moves
			// it onto dest.
			if (!sourceName.equals(destName)) {
				String tmpName = workingFile.getName();
				sshShell.command(outputWriter, "mv", new ShellOptions(parentDir + "/" + tmpName, dest));
			}
			// Scripts ending in .sh get mode 750, making them executable for owner and group.
			if (dest.endsWith(".sh")) {
				sshShell.command(outputWriter, "chmod", new ShellOptions("750", dest));
			}
		} finally {
			if (workingFile.exists()) {
				workingFile.delete();
			}
		}
	}
}
