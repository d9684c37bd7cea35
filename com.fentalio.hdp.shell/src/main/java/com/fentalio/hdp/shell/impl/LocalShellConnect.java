/*
 * Runs shell commands and performs the "remote" copy operations on the local machine, where remote
 * paths are plain local paths. execute picks bash, or the login bash under cygwinHome when that is
 * set, turns the environment map into KEY=VALUE strings and hands the command to
 * CommandRunner.executeInShell with a new ArgumentEscaper. Each copy method first normalises its
 * remote path through getCanonicalRemotePath, which calls cygpath -w under Cygwin, then copies
 * with java.io streams. open only sets a flag that close checks.
 */
package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.ShellException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local Shell Connect Implementation
 *
 */
final class LocalShellConnect implements IShellConnect {
	private boolean opened;
	private boolean profileEnabled = true;
	/**
	 * When non-null, selects the Cygwin bash for execute and cygpath for path conversion.
	 */
	private String cygwinHome;
	private String shellInitCommand;
	/**
	 * Passed on to CommandRunner; null turns off invocation logging.
	 */
	private File logFile;
	
	/**
	 * Instantiates a new local shell connect.
	 *
	 * @param cygwinHome cygwin's home path
	 * @param shellInitCommand shell initialise command
	 * @param logFile log file
	 */
	public LocalShellConnect(String cygwinHome, String shellInitCommand, File logFile) {
		this.cygwinHome = cygwinHome;
		this.shellInitCommand = shellInitCommand;
		this.logFile = logFile;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void open() throws ShellException {
		this.opened = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void close() throws ShellException {
		// close fails only when open was never called; it leaves the flag set.
		if (!opened) {
			throw new ShellException("Local Shell does not open");
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isProfileEnable() {
		return this.profileEnabled;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void enableProfile(boolean enable) {
		this.profileEnabled = enable;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int execute(Map<String, String> env, String dir, String[] cmd, Reader in, Writer out, Writer err) throws ShellException {
		// Without Cygwin, bash is looked up on the PATH and runs the command as a non-login shell;
		// the Cygwin variant adds -l for a login shell.
		String[] shell = new String[] { "bash", "-c" };
		if (cygwinHome != null) {
			File file = new File(cygwinHome + "/bin/bash.exe");
			try {
				shell = new String[] { file.getCanonicalPath(), "-l", "-c" };
			} catch (IOException e) {
				throw new ShellException("Fail to get canonical path: " + file.getAbsolutePath());
			}
		}
		String[] newEnv;
		// A null map copies the whole current process environment; an empty map yields an empty
		// array, which starts the child with no environment variables.
		if (env == null) {
			List<String> envlist = new ArrayList<String>();
			Map<String, String> envMap = System.getenv();
			for (String key : envMap.keySet()) {
				String value = envMap.get(key);
				String str = key + "=" + value;
				envlist.add(str);
			}
			newEnv = envlist.toArray(new String[envlist.size()]);
		} else {
			List<String> envlist = new ArrayList<String>();
			for (String key : env.keySet()) {
				String value = env.get(key);
				String str = key + "=" + value;
				envlist.add(str);
			}
			newEnv = envlist.toArray(new String[envlist.size()]);
		}
		// The first cmd element is passed unescaped and later ones have their spaces escaped; dir
		// is fully escaped and changed into with cd before shellInitCommand runs.
		return CommandRunner.executeInShell(logFile, createArgment(), cmd, newEnv, dir, shellInitCommand, shell, in, out, err);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void copyFileToRemote(File file, String remoteFilePath) throws ShellException {
		String newRemoteFilePath = getCanonicalRemotePath(remoteFilePath);
		File remoteFile;
		// A directory target keeps the local file's name, e.g. a.txt copied to /tmp gives
		// /tmp/a.txt.
		if ((remoteFile = new File(newRemoteFilePath)).isDirectory()) {
			remoteFile = new File(remoteFile, file.getName());
		}
		copyFile(file, remoteFile);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void copyFileFromRemote(String remoteFilePath, File localFile) throws ShellException {
		String newRemoteFilePath = getCanonicalRemotePath(remoteFilePath);
		// When localFile is an existing directory, the last "/" segment of the remote path becomes
		// the name.
		if (localFile.isDirectory()) {
			int pos;
			String name;
			// The name comes from the path as given, not from the converted one: "/data/x.log"
			// gives "x.log".
			if ((pos = remoteFilePath.lastIndexOf('/')) >= 0) {
				name = remoteFilePath.substring(pos + 1);
			} else {
				name = remoteFilePath;
			}
			localFile = new File(localFile, name);
		}
		copyFile(new File(newRemoteFilePath), localFile);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void copyDirectoryToRemote(File localDir, String remoteDir) throws ShellException {
		String newRemoteDir = getCanonicalRemotePath(remoteDir);
		copyDirectory(localDir, new File(newRemoteDir));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void copyDirectoryFromRemote(String remoteDir, File localDir) throws ShellException {
		String newRemoteDir = getCanonicalRemotePath(remoteDir);
		copyDirectory(new File(newRemoteDir), localDir);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getCanonicalRemotePath(String path) throws ShellException {
		String newPath;
		// Without Cygwin the path is only made canonical, resolving relative parts against the
		// working directory.
		if (cygwinHome == null) {
			File file = new File(path);
			try {
				newPath = file.getCanonicalPath();
			} catch (Exception ex) {
				String msg = "Fail to convert path to canonical path,  " + ex.getMessage() + ", path: " + path;
				throw new ShellException(msg);
			}
		} else {
			// cygpath -w prints the Windows form of the path; its standard output is collected in
			// the StringWriter, and a non-zero exit code fails.
			String[] cmd = new String[] { cygwinHome + "/bin/cygpath", "-w", path };
			StringWriter sw = new StringWriter();
			int exitCode;
			if ((exitCode = CommandRunner.executeDirectly(logFile, cmd, null, sw, null)) != 0) {
				String msg = "Fail to convert path to canonical path, exit code: " + exitCode + ", path: " + path;
				throw new ShellException(msg);
			}
			newPath = sw.toString();
		}
		int pos;
		// Only the first output line is kept, dropping the newline cygpath prints, and separators
		// are unified: "C:\tmp\d" plus newline becomes "C:/tmp/d".
		if ((pos = newPath.indexOf('\n')) >= 0) {
			newPath = newPath.substring(0, pos);
		}
		newPath = newPath.replace('\\', '/');
		return newPath;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IArgument createArgment() {
		return new ArgumentEscaper();
	}
	
	/**
	 * Copies srcDir as a subdirectory named after it inside desDir, recursing into subdirectories,
	 * so /a/b copied to /c ends up as /c/b.
	 */
	private void copyDirectory(File srcDir, File desDir) throws ShellException {
		String parentDir;
		try {
			parentDir = srcDir.getAbsoluteFile().getParentFile().getCanonicalPath();
		} catch (IOException e) {
			throw new ShellException("Fail to get canonical path: " + srcDir.getAbsoluteFile().getParentFile().getAbsolutePath());
		}
		String newDir;
		try {
			newDir = desDir.getCanonicalPath();
		} catch (IOException e) {
			throw new ShellException("Fail to get canonical path: " + desDir.getAbsolutePath());
		}
		// When desDir is the parent of srcDir the target would be srcDir itself, so nothing is
		// copied.
		if (parentDir.equals(newDir)) {
			return;
		}
		if (!srcDir.exists()) {
			String msg = "Directory:" + newDir + " does not exist";
			throw new ShellException(msg);
		}
		if (!desDir.exists()) {
			// mkdir creates only the last path level, so a missing parent of desDir makes this
			// fail.
			if (!desDir.mkdir()) {
				String msg = "Fail to create directory:" + newDir;
				throw new ShellException(msg);
			}
		}
		File[] fileList;
		// listFiles returns null when srcDir is not a readable directory; then desDir exists but
		// nothing is copied into it.
		if ((fileList = srcDir.listFiles()) != null) {
			File targetDir;
			if (!(targetDir = new File(desDir, srcDir.getName())).exists()) {
				targetDir.mkdirs();
			}
			File[] arr = fileList;
			
			int band = arr.length;
			for (int i = 0; i < band; i++) {
				File file;
				if ((file = arr[i]).isDirectory()) {
					copyDirectory(file, targetDir);
				} else {
					copyFile(file, new File(targetDir, file.getName()));
				}
			}
		}
	}
	
	/**
	 * Overwrites desFile by streaming 4096-byte blocks; it returns without touching anything when
	 * both files resolve to the same canonical path.
	 */
	private static void copyFile(File srcFile, File desFile) throws ShellException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			if (srcFile.getCanonicalPath().equals(desFile.getCanonicalPath())) {
				return;
			}
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(desFile);
			byte[] buff = new byte[4096];
			int len;
			while (true) {
				len = fis.read(buff);
				if (len < 0) {
					break;
				}
				fos.write(buff, 0, len);
			}
		} catch (IOException ex) {
			throw new ShellException("Fail to copy file, " + ex.getMessage(), ex);
		} finally {
			try {
				fis.close();
			} catch (Exception ex) {}
			try {
				fos.close();
			} catch (Exception ex) {}
		}
	}
}
