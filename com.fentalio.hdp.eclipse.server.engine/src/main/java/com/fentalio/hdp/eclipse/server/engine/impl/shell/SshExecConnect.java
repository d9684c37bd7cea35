/*
 * Runs one command on a remote host over an SSH exec channel, copies its output to writers on
 * pumper threads, and returns the remote exit status. Environment pairs become export statements
 * placed before the command. Optional stdin bytes are sent first; then a reader is pumped, or the
 * input is closed. The channel field is the shared state: the pumpers poll isClosed, which follows
 * the channel, and disconnect clears it.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.common.ShellException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

final class SshExecConnect implements IShellConnect {

	// Milliseconds between checks for the channel to close
	private static int pollInterval = 100;

	/**
	 * Set by exec and cleared by disconnect; a null channel counts as closed.
	 */
	private ChannelExec channel;

	final int exec(
			Session session, Map<String, String> env, String cmd, byte[] stdInBuf, Reader stdIn, Writer stdOut,
			Writer stdErr, IShellOutputMonitor monitor) throws JSchException, IOException, ShellException {

		// Form session command
		if (env != null) {
			// Example: DIR→~/it's gives export DIR=~/'it'\''s'; before the command, and a null
			// value gives an empty quoted string; keys are not quoted.
			StringBuilder sb = new StringBuilder();
			for (java.util.Map.Entry<String, String> pair : env.entrySet()) {
				String key = pair.getKey();
				String value = pair.getValue();
				if (value == null) {
					value = "";
				}
				// quoted for the remote shell; a leading "~/" stays outside the quotes, so it still expands
				String home = value.startsWith("~/") ? "~/" : "";
				sb.append("export ").append(key).append("=").append(home).append("'")
						.append(value.substring(home.length()).replace("'", "'\\''")).append("';");
			}
			sb.append(cmd);
			cmd = sb.toString();
		}

		channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(cmd);
		channel.setInputStream(null);

		InputStream remoteStdOut = channel.getInputStream();
		OutputStream remoteStdIn = channel.getOutputStream();
		InputStream remoteStdErr = channel.getErrStream();

		channel.connect();

		if (stdInBuf != null) {
			remoteStdIn.write(stdInBuf);
			remoteStdIn.flush();
		}

		StreamPumper stdInPumper = null;
		StreamPumper stdOutPumper = null;
		StreamPumper stdErrPumper = null;

		if (stdIn != null) {
			stdInPumper = new StreamPumper(this, remoteStdIn, stdIn, true);
			stdInPumper.start();
		} else {
			// With no reader the remote input is closed right away, so the command sees end of
			// input after any stdInBuf bytes.
			remoteStdIn.close();
		}

		// With a null writer, that stream is not read.
		if (stdOut != null) {
			stdOutPumper = new StreamPumper(this, stdOut, remoteStdOut, false, monitor);
			stdOutPumper.start();
		}

		if (stdErr != null) {
			stdErrPumper = new StreamPumper(this, stdErr, remoteStdErr, false);
			stdErrPumper.start();
		}

		if (stdInPumper != null) {
			joinThread(stdInPumper);
		}

		if (stdOutPumper != null) {
			joinThread(stdOutPumper);
		}

		if (stdErrPumper != null) {
			joinThread(stdErrPumper);
		}

		// The exit status is read only after the channel has closed.
		while (!channel.isClosed()) {
			try {
				Thread.sleep(pollInterval);
			} catch (Exception e) {
				throw new ShellException("Thread interupt, " + e.getMessage(), e);
			}
		}

		return channel.getExitStatus();
	}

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

	/**
	 * A second call does nothing; afterwards isClosed returns true.
	 */
	final void disconnect() {
		if (channel != null) {
			channel.disconnect();
		}
		channel = null;
	}

	@Override
	public final boolean isClosed() {
		if (channel == null) {
			return true;
		}
		return channel.isClosed();
	}
}
