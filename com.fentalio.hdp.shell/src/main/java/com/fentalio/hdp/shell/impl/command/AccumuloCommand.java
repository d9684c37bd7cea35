/*
 * Runs the accumulo tool's version and info sub-commands and returns their standard output as a
 * string, while errors go to the default error writer and a non-zero exit raises ShellException.
 * The arguments are built directly with concatArrays rather than runSubcommand, so a value given
 * to setConfig is not passed.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IAccumulo;

import java.io.StringWriter;

final class AccumuloCommand extends ConfigCommand implements IAccumulo {

	@Override
	public final String version() throws ShellException {
		String[] args0 = new String[] { "accumulo", "version" };
		String[] args1 = null;

		String[] args = concatArrays(args0, args1);

		StringWriter stdOut = new StringWriter();
		int code = runCommand(args, null, stdOut, null);
		checkExitCode("accumulo", code);

		return stdOut.toString();
	}

	@Override
	public final String info() throws ShellException {
		String[] args0 = new String[] { "accumulo", "info" };
		String[] args1 = null;
		String[] args = concatArrays(args0, args1);

		StringWriter stdOut = new StringWriter();
		int code = runCommand(args, null, stdOut, null);
		checkExitCode("accumulo", code);

		return stdOut.toString();
	}

}
