/*
 * Shared plumbing for the command classes: init stores the connection and the default writers, the
 * setters adjust echo, working directory and capture streams, and runCommand hands an argument
 * array to IShellConnect.execute. init must run before runCommand, which relies on the connection
 * and writers it sets. When a capture stream is set, the command's output is also collected, and
 * checkExitCode prints it only on a non-zero exit. Static helpers flatten argument fragments and
 * drop nulls.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.OutputWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

abstract class BaseCommand {

	protected IShellConnect connect;

	protected Writer outWriter;
	protected Writer errWriter;

	private boolean echoCommand = false;

	private String workingDirectory;

	private PrintStream outStream;
	private PrintStream errStream;

	private StringWriter outCapture;
	private StringWriter errCapture;

	public final void init(IShellConnect connect, OutputStream output, OutputStream err) {
		this.connect = connect;
		outWriter = new OutputStreamWriter(output);
		errWriter = new OutputStreamWriter(err);
	}

	public final void init(IShellConnect connect, Writer output, Writer err) {
		this.connect = connect;
		this.outWriter = output;
		this.errWriter = err;
	}

	public final void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public final void setEcho(boolean flag) {
		this.echoCommand = flag;
	}

	public final void setOutStream(PrintStream out) {
		this.outStream = out;
	}

	public final void setErrStream(PrintStream err) {
		this.errStream = err;
	}

	protected final int runCommand(String[] args, Reader stdIn, Writer stdOut, Writer stdErr) throws ShellException {
		// use default writer
		if (stdErr == null) {
			stdErr = errWriter;
		}
		if (stdOut == null) {
			stdOut = outWriter;
		}

		// echo command
		if (echoCommand) {
			// write to stdErr
			IArgument command = connect.createArgment();
			writeLine(stdErr, command.toPrintableCommandLine(args));
		}

		// setup capture
		if (outStream != null) {
			// Each call replaces the capture, so checkExitCode reports only the most recent
			// command's text.
			this.outCapture = new StringWriter();
			stdOut = new OutputWriter(stdOut, this.outCapture);
		}
		if (errStream != null) {
			this.errCapture = new StringWriter();
			stdErr = new OutputWriter(stdErr, this.errCapture);
		}
		
		return connect.execute(null, workingDirectory, args, stdIn, stdOut, stdErr);
	}

	/**
	 * Returns quietly on exit code zero. Otherwise it prints any non-empty captured output and
	 * error text to the matching print stream under a heading, then throws ShellException carrying
	 * the code. It must follow the runCommand whose result it checks.
	 */
	public final void checkExitCode(String cmd, int code) throws ShellException {
		if (code == 0) {
			return;
		}

		if (outStream != null && outCapture != null) {
			outCapture.flush();
			String res = outCapture.toString();
			if (res.length() > 0) {
				outStream.println("EXCEPTION OUT:");
				outStream.println(res);
				outCapture = null;
			}
		}
		if (errStream != null && errCapture != null) {
			errCapture.flush();
			String res = errCapture.toString();
			if (res.length() > 0) {
				errStream.println("EXCEPTION ERR:");
				errStream.println(res);
				errCapture = null;
			}
		}

		throw new ShellException(code, "Command: '" + cmd + "' fails with exit code: " + code);
	}

	private static void writeLine(Writer w, String line) {
		try {
			w.write(line);

			w.write("\n");

			w.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Flattens the fragments in order and skips null fragments and null elements; for example
	 * ({"a",null}, null, {"b"}) gives {"a","b"}.
	 */
	protected static String[] concatArrays(String[]... args) {
		List<String> list = new ArrayList<String>();
		for (String[] parts : args) {
			if (parts == null) {
				continue;
			}
			for (String part : parts) {
				if (part == null) {
					continue;
				}
				list.add(part);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Java picks this overload over the varargs one when a String[] and a String[][] are passed.
	 * arg0 is iterated directly, so it must be non-null.
	 */
	protected static String[] concatArrays(String[] arg0, String[][] args) {
		List<String> list = new ArrayList<String>();
		for (String part : arg0) {
			if (part == null) {
				continue;
			}
			list.add(part);
		}
		for (String[] parts : args) {
			if (parts == null) {
				continue;
			}
			for (String part : parts) {
				if (part == null) {
					continue;
				}
				list.add(part);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The command, its sub-command and the parameters, with nulls skipped.
	 */
	protected static String[] buildCommand(String cmd, String sub, String[]... params) {
		return concatArrays(new String[] { cmd, sub }, params);
	}

	protected static String[] optionsToArray(Options options) {
		if (options == null) {
			return null;
		}
		return options.getOptions();
	}

	/**
	 * Removes at most one "\n": "a\n\n" becomes "a\n".
	 */
	protected static String stripTrailingNewline(StringWriter s) {
		String str = s.toString();
		if (str.endsWith("\n")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
