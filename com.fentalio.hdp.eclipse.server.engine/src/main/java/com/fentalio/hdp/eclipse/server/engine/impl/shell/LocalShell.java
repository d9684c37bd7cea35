/*
 * Runs commands on the local machine through LocalProcessConnect. Output goes to the writers given
 * at construction or, for execute, to the caller's writers. An environment set by setEnv is turned
 * into KEY=value strings for each run.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

final class LocalShell implements ILocalShell {

	private Writer out;
	private Writer err;
	private Map<String, String> env;

	LocalShell(Writer out, Writer err) {
		this.out = out;
		this.err = err;
	}

	@Override
	public final void setEnv(Map<String, String> env) {
		this.env = env;
	}

	/**
	 * The script text goes to the process as one command line, without any escaping.
	 */
	@Override
	public final int executeScript(String script, IShellOutputMonitor monitor) throws Exception {
		return executeCommand(script, null, monitor);
	}

	@Override
	public final int executeScript(String[] args, IShellOutputMonitor monitor) throws Exception {
		String command = CommandLine.toCommandLine(args);
		return executeCommand(command, null, monitor);
	}

	/**
	 * Unlike the script methods, an empty map is passed as an empty array rather than null, and
	 * the writers are not flushed afterwards.
	 */
	@Override
	public final int execute(String[] args, Writer out, Writer err) throws Exception {
		String command = CommandLine.toCommandLine(args);
		return runProcess(command, toEnvArray(env), null, out, err, null);
	}

	/**
	 * A null or empty map passes null, so the process inherits this JVM's environment. The writers
	 * are flushed even when the run throws, and flush errors are dropped.
	 */
	private int executeCommand(String command, Reader stdIn, IShellOutputMonitor monitor) throws Exception {
		try {
			String[] envArray = null;
			if (env != null && env.size() > 0) {
				envArray = toEnvArray(env);
			}

			return runProcess(command, envArray, null, out, err, monitor);
		} finally {
			try {
				out.flush();
				err.flush();
			} catch (Exception e) {
			}
		}
	}

	private static int runProcess(
			String command, String[] env, Reader stdIn, Writer stdOut, Writer stdErr, IShellOutputMonitor monitor)
			throws Exception {
		LocalProcessConnect connect = new LocalProcessConnect();
		return connect.run(command, env, stdIn, stdOut, stdErr, monitor);
	}

	/**
	 * Makes one entry per map pair in iteration order, e.g. PATH→/bin gives PATH=/bin; a null
	 * value is appended as the text null.
	 */
	private static String[] toEnvArray(Map<String, String> map) {
		if (map == null) {
			return null;
		}

		String[] array = new String[map.size()];
		int n = 0;
		for (java.util.Map.Entry<String, String> pair : map.entrySet()) {
			StringBuilder buff = new StringBuilder();
			String key = pair.getKey();
			String value = pair.getValue();
			buff.append(key).append("=").append(value);
			array[n] = buff.toString();
			n++;
		}

		return array;
	}
}
