/*
 * Offers common remote commands over the SSH session of SshShellBase. Each builds an argument list
 * and runs it through executeArgs, which escapes every argument, or through executeCommand, which
 * sends raw text, then turns the exit code into an exception or a boolean. File and directory
 * copies go straight to the session.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.ShellException;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;

import java.io.File;
import java.io.Writer;

final class ShellCommands extends SshShellBase {

	/**
	 * The command text is sent unescaped, so shell syntax in it works; a failure is reported under
	 * the label commandLine.
	 */
	@Override
	public final void command(Writer out, String command) throws ShellException {
		int exitCode = executeCommand(command, null, out, null, null);
		checkExitCode("commandLine", exitCode);
	}

	/**
	 * Here command is a single program name, escaped like its options, so it cannot carry
	 * arguments of its own.
	 */
	@Override
	public final void command(Writer out, String command, ShellOptions options) throws ShellException {
		int exitCode = executeArgs(prependArgs(command, optionsArray(options)), null, out, null, null);
		checkExitCode(command, exitCode);
	}

	/**
	 * Options come before the path, e.g. -l and /tmp give ls -l /tmp.
	 */
	public final void ls(ShellOptions options, String path, Writer out) throws ShellException {
		int exitCode = executeArgs(prependArgs("ls", optionsArray(options), new String[] { path }), null, out, null,
				null);
		checkExitCode("ls", exitCode);
	}

	/**
	 * Null writers make the run fall back to the default writers from init.
	 */
	@Override
	public final void mkdir(ShellOptions options, String... directory) throws ShellException {
		int exitCode = executeArgs(prependArgs("mkdir", optionsArray(options), directory), null, null, null, null);
		checkExitCode("mkdir", exitCode);
	}

	@Override
	public final void rm(ShellOptions options, String... path) throws ShellException {
		int exitCode = executeArgs(prependArgs("rm", optionsArray(options), path), null, null, null, null);
		checkExitCode("rm", exitCode);
	}

	/**
	 * Any non-zero code, including a usage error, gives false rather than an exception.
	 */
	@Override
	public final boolean test(String... expressions) throws ShellException {
		int exitCode = executeArgs(prependArgs("test", expressions), null, null, null, null);

		if (exitCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * diff exits 0 only when the inputs match, so both differences and errors give false.
	 */
	public final boolean diff(ShellOptions options, String... expressions) throws ShellException {
		int exitCode = executeArgs(prependArgs("diff", optionsArray(options), expressions), null, null, null, null);

		if (exitCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void copyFileToRemote(File localPath, String remotePath) throws ShellException {
		connection.upload(localPath, remotePath);
	}

	@Override
	public final void copyFileFromRemote(String remotePath, File localPath) throws ShellException {
		connection.download(remotePath, localPath);
	}

	@Override
	public final void copyDirectoryToRemote(File localPath, String remotePath) throws ShellException {
		connection.uploadDirectory(localPath, remotePath);
	}

	public final void copyDirectoryFromRemote(String remotePath, File localPath) throws ShellException {
		connection.downloadDirectory(remotePath, localPath);
	}
}
