/*
 * Declares a connection that runs commands and moves files and directories between local File
 * objects and remote String paths. execute takes an environment map, a working directory, the
 * command as a string array and reader and writer streams, and returns an int.
 */
package com.fentalio.hdp.shell;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

public interface IShellConnect {
	public void open() throws ShellException;
	public void close() throws ShellException;
	public int execute(Map<String, String> env, String workingDirectory, String[] command,
			Reader in, Writer out, Writer err) throws ShellException;
	/**
	 * enableProfile and isProfileEnable form a setter and getter pair for one boolean.
	 */
	public void enableProfile(boolean sourceProfile);
	public boolean isProfileEnable();
	public IArgument createArgment();
	public void copyFileToRemote(File localFile, String remoteFile) throws ShellException;
	public void copyFileFromRemote(String remoteFile, File localFile) throws ShellException;
	public void copyDirectoryToRemote(File localDirectory, String remoteDirectory) throws ShellException;
	public void copyDirectoryFromRemote(String remoteDirectory, File localDirectory) throws ShellException;
	public String getCanonicalRemotePath(String path) throws ShellException;
}
