/*
 * Starts a local process for a command line, feeds and drains its standard streams on pumper
 * threads, and returns its exit code once the process and every started pumper have ended. The
 * finished flag is the state shared with the pumpers: run sets it after waitFor, each pumper polls
 * isClosed and stops after one more drain, and only then are the threads joined.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

final class LocalProcessConnect implements IShellConnect {
	private boolean finished;

	final int run(String command, String[] env, Reader stdIn, Writer stdOut, Writer stdErr,
			IShellOutputMonitor monitor) throws Exception {
		Runtime runtime = Runtime.getRuntime();

		Process process = null;
		try {
			// Outside Windows a shell splits the command line, so its quotes are not passed on.
			process = IHdpEngine.API.isWindow() ? runtime.exec(command, env)
					: runtime.exec(new String[] { "bash", "-c", command }, env);
		} catch (IOException e) {
			throw new Exception("Fail to execute command: " + e.getMessage(), e);
		}

		if (process == null) {
			throw new Exception("Fail to execute command");
		}

		OutputStream localStdIn = process.getOutputStream();
		InputStream localStdOut = process.getInputStream();
		InputStream localStdErr = process.getErrorStream();

		StreamPumper stdInPumper = null;
		StreamPumper stdOutPumper = null;
		StreamPumper stdErrPumper = null;

		// Input is pumped only when a reader is given, and that pumper closes the process input
		// when it ends.
		if (stdIn != null) {
			stdInPumper = new StreamPumper(this, localStdIn, stdIn, true);
			stdInPumper.start();
		}

		// an output without a writer is still read, so the process cannot block on a full pipe
		stdOutPumper = new StreamPumper(this, stdOut != null ? stdOut : Writer.nullWriter(), localStdOut, false, monitor);
		stdOutPumper.start();

		stdErrPumper = new StreamPumper(this, stdErr != null ? stdErr : Writer.nullWriter(), localStdErr, false);
		stdErrPumper.start();

		try {
			process.waitFor();
		} catch (Exception e) {
			throw new Exception("Fail to wait process finish, " + e.getMessage(), e);
		}

		// This must come before the joins, since the pumpers loop until isClosed returns true;
		// joining first would wait forever.
		this.finished = true;

		if (stdInPumper != null) {
			joinThread(stdInPumper);
		}

		if (stdOutPumper != null) {
			joinThread(stdOutPumper);
		}

		if (stdErrPumper != null) {
			joinThread(stdErrPumper);
		}

		return process.exitValue();
	}

	/**
	 * Returns at once for a thread that has already ended; an interrupt while waiting is
	 * swallowed.
	 */
	private static void joinThread(Thread thread) {
		if (!thread.isAlive()) {
			return;
		}

		try {
			thread.join();
		} catch (Exception e) {
			// Skip it
		}
	}

	@Override
	public final boolean isClosed() {
		return finished;
	}

}
