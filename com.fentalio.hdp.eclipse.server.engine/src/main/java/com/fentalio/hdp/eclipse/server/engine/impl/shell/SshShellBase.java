/*
 * Commands arrive either as argument arrays, which executeArgs escapes for the remote shell, or as
 * raw text. Both end in executeCommand, which fills in the default writers, optionally echoes the
 * command to the error writer and hands it to the session. init must run before open or any
 * command, and close leaves the session null.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellException;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the SSH shells: holds the session, the default writers and the environment, and runs commands through
 * the session.
 */
abstract class SshShellBase implements ISshShell {

	/**
	 * Shared with subclasses for file transfers; set by init and cleared by close.
	 */
	protected ShellSession connection;
	private Writer outWriter;
	private Writer errWriter;
	private java.util.Map<String, String> env;
	/**
	 * When true, each command is written to the error writer before it runs.
	 */
	private boolean printCommand = false;

	public final void init(ShellSession session, Writer out, Writer err) {
		this.connection = session;
		this.outWriter = out;
		this.errWriter = err;
	}

	@Override
	public void setEnv(Map<String, String> env) {
		this.env = env;
	}

	@Override
	public void setPrintCommand(boolean printCommand) {
		this.printCommand = printCommand;
	}

	@Override
	public void open() throws ShellException {
		connection.open();
	}

	@Override
	public void close() throws ShellException {
		if (connection != null) {
			connection.close();
		}
		connection = null;
	}

	/**
	 * Goes to executeSudo with the raw argument array. With printCommand on, output is also copied
	 * to the error writer through a TeeWriter.
	 */
	public int sudoExecute(String[] args, Writer out, Writer err) throws ShellException {
		if (err == null) {
			err = this.errWriter;
		}

		if (out == null) {
			out = this.outWriter;
		}

		if (printCommand) {
			writeLine(err, CommandLine.toCommandLine(args));
			out = new TeeWriter(out, err);
		}

		return connection.executeSudo(env, args, out, err);
	}

	@Override
	public int execute(String[] args, Writer out, Writer err) throws ShellException {
		return executeArgs(args, null, out, err, null);
	}

	@Override
	public int executeWithMonitor(String[] args, Writer out, Writer err, IShellOutputMonitor monitor)
			throws ShellException {
		return executeArgs(args, null, out, err, monitor);
	}

	protected final int executeArgs(String[] args, Reader stdIn, Writer out, Writer err, IShellOutputMonitor monitor)
			throws ShellException {
		String command = toShellCommandLine(args);
		return executeCommand(command, null, out, err, monitor);
	}

	/**
	 * Null writers fall back to the ones given to init.
	 */
	protected final int executeCommand(String command, Reader stdIn, Writer out, Writer err, IShellOutputMonitor monitor)
			throws ShellException {
		if (err == null) {
			err = this.errWriter;
		}

		if (out == null) {
			out = this.outWriter;
		}

		if (this.printCommand) {
			writeLine(err, command);
		}

		return connection.execute(env, command, stdIn, out, err, monitor);
	}

	/**
	 * The detail text is the default error writer's toString, which holds the error output only
	 * for a writer that keeps its text, such as a StringWriter.
	 */
	public final void checkExitCode(String command, int exitCode) throws ShellException {
		if (exitCode == 0) {
			return;
		}
		String message = null;
		if (this.errWriter != null) {
			message = this.errWriter.toString();
		}
		throw new ShellException(exitCode, "Command: '" + command + "' fails with exit code: " + exitCode, message);
	}

	// =========================================================================
	// Utilities
	// =========================================================================

	protected static String[] prependArgs(String command, String[]... tails) {
		// Null tails and null items are skipped, e.g. rm with {-r}, null and {a, null, b} gives rm
		// -r a b.
		List<String> list = new ArrayList<String>();
		list.add(command);
		for (String[] tail : tails) {
			if (tail == null) {
				continue;
			}
			for (String c : tail) {
				if (c == null) {
					continue;
				}
				list.add(c);
			}
		}

		return list.toArray(new String[list.size()]);
	}

	protected static String[] optionsArray(ShellOptions options) {
		if (options == null) {
			return null;
		}

		return options.getOptions();
	}

	/**
	 * Puts a backslash before each shell-special character and wraps each newline in single
	 * quotes, so {echo, a b$c} gives echo a\ b\$c.
	 */
	private static String toShellCommandLine(String[] args) {
		if (args == null || args.length == 0) {
			return "";
		}

		StringBuilder buff = new StringBuilder();
		for (int n = 0; n < args.length; n++) {
			if (n > 0) {
				buff.append(" ");
			}
			String part = args[n];
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (c == '\n') {
					buff.append("'\n'");
				} else {
					if (" \t;&|$`()<>\"'\\#!".indexOf(c) >= 0) {
						buff.append('\\');
					}
					buff.append(c);
				}
			}
		}

		return buff.toString();
	}

	/**
	 * Write errors are dropped, so echoing a command never stops it.
	 */
	private static void writeLine(Writer w, String data) {
		try {
			w.write(data);
			w.write("\n");
		} catch (Exception e) {
		}
	}
}
