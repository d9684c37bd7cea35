/*
 * Declares copies of files and directories in both directions between a local File and a remote
 * String path, plus resolving a remote path to canonical form. The first five signatures match
 * IShellConnect's; getCanonicalRemotePathUri is the addition.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;

import java.io.File;

public interface IRemote {
	public void copyFileToRemote(File localFile, String remoteFile) throws ShellException;
	public void copyFileFromRemote(String remoteFile, File localFile) throws ShellException;
	public void copyDirectoryToRemote(File localDirectory, String remoteDirectory) throws ShellException;
	public void copyDirectoryFromRemote(String remoteDirectory, File localDirectory) throws ShellException;
	public String getCanonicalRemotePath(String path) throws ShellException;
	public String  getCanonicalRemotePathUri(String path) throws ShellException;
}
