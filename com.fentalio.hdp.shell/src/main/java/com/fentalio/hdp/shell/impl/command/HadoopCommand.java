/*
 * Maps the IHadoop operations onto the hadoop tool. Each method builds its arguments through
 * runSubcommand and runs them through runCommand with the caller's writer or the default one.
 * Every method except hadoop passes the exit code to checkExitCode, which turns a non-zero code
 * into ShellException. The string-returning version captures the output in a StringWriter and
 * parses it.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHadoop;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;
import java.io.Writer;

final class HadoopCommand extends ConfigCommand implements IHadoop {

	@Override
	public final int hadoop(Writer out, String command, Options options) throws ShellException {
		String[] args0 = null;
		String[] args1 = null;
		String[] args2 = optionsToArray(options);

		String[] args = runSubcommand("hadoop", command, args0, args1, args2);

		return runCommand(args, null, out, null);
	}

	@Override
	public final void classname(String classname) throws ShellException {
		// The class name takes the sub-command slot, giving "hadoop [--config c] name", and its
		// output goes to the default writer.
		String[] args = runSubcommand("hadoop", classname);
		int code = runCommand(args, null, null, null);
		checkExitCode("hadoop classname", code);
	}

	@Override
	public final void version(Writer out) throws ShellException {
		String[] args = runSubcommand("hadoop", "version");
		int code = runCommand(args, null, out, null);
		checkExitCode("hadoop version", code);
	}

	// returns the text after "Hadoop " on the first line that starts with it
	@Override
	public final String version() throws ShellException {
		// "Hadoop " is seven characters long, so a line "Hadoop X" yields "X". If no line matches,
		// the method returns null.
		String[] args = runSubcommand("hadoop", "version");

		StringWriter stdOut = new StringWriter();

		int code = runCommand(args, null, stdOut, null);
		checkExitCode("hadoop version", code);

		String out = stdOut.toString();
		String[] lines = out.split("\n");
		for (String line : lines) {
			if (line.startsWith("Hadoop ")) {
				return line.substring(7);
			}
		}

		return null;
	}

	@Override
	public final void jar(Writer out, String jar, String mainClass, String... args) throws ShellException {
		String[] args0 = null;
		if (mainClass != null) {
			args0 = new String[] { mainClass };
		}
		// The jar path comes first, then mainClass when not null, then the user args.
		args = runSubcommand("hadoop", "jar", new String[] { jar }, args0, args);
		int code = runCommand(args, null, out, null);
		checkExitCode("hadoop jar", code);
	}

	@Override
	public final void checknative(Writer out, Options options) throws ShellException {
		String[] args0 = optionsToArray(options);

		String[] args = runSubcommand("hadoop", "checknative", args0);
		int code = runCommand(args, null, out, null);
		checkExitCode("hadoop checknative", code);
	}

	@Override
	public final void distcp(String source, String target) throws ShellException {
		// Source and target are positional, and a null one is dropped by the concat helpers, which
		// moves the other into the first slot.
		String[] args0 = new String[] { source, target };
		String[] args = runSubcommand("hadoop", "distcp", args0);
		int code = runCommand(args, null, null, null);
		checkExitCode("hadoop distcp", code);
	}

	@Override
	public final void classpath(Writer out) throws ShellException {
		String[] args = runSubcommand("hadoop", "classpath");
		int code = runCommand(args, null, out, null);
		checkExitCode("hadoop classpath", code);
	}

}
