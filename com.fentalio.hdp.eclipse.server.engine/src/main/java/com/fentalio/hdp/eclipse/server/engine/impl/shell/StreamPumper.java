/*
 * Copies text line by line from a source to a sink on its own thread, for one stream of a process
 * or SSH channel. Each pass checks whether the owner is closed, sleeps one second and writes every
 * ready line. Once the owner reports closed, one last pass runs and the loop ends.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

final class StreamPumper extends Thread {

	private IShellConnect owner;
	private Writer sink;
	private Reader source;
	private boolean closeOnExit;
	private IShellOutputMonitor monitor;

	/**
	 * closeOnExit is set false here and in the monitor constructor, and true in the OutputStream
	 * constructor.
	 */
	public StreamPumper(IShellConnect owner, Writer sink, InputStream source, boolean closeOnExit) {
		super();
		this.owner = owner;
		this.sink = sink;
		this.source = new InputStreamReader(source);
		this.closeOnExit = false;
	}

	public StreamPumper(IShellConnect owner, OutputStream sink, Reader source, boolean closeOnExit) {
		super();
		this.owner = owner;
		this.sink = new OutputStreamWriter(sink);
		this.source = source;
		this.closeOnExit = true;
	}

	public StreamPumper(
			IShellConnect owner, Writer sink, InputStream source, boolean closeOnExit, IShellOutputMonitor monitor) {
		super();
		this.owner = owner;
		this.sink = sink;
		this.source = new InputStreamReader(source);
		this.closeOnExit = false;
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		try {
			BufferedReader reader = new BufferedReader(source);

			boolean read = true;
			while (read) {
				if (owner.isClosed()) {
					read = false;
				}

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					// Ignore it
				}

				while (reader.ready()) {
					String line;
					line = reader.readLine();
					if (line == null) {
						break;
					}

					if (sink == null) {
						continue;
					}

					// The lock keeps lines whole when two pumpers share one writer; the monitor
					// sees each line after it is written.
					synchronized (sink) {
						sink.write(line);
						sink.write("\n");
					}
					sink.flush();
					if (this.monitor != null) {
						this.monitor.monitorLine(line);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Any read or write error ends the pump quietly, and the sink is still flushed.
			try {
				sink.flush();
			} catch (Exception e) {
				// Ignore it
			}

			if (closeOnExit) {
				try {
					sink.close();
				} catch (Exception e) {
					// Ignore it
				}

				try {
					source.close();
				} catch (Exception e) {
					// Ignore it
				}
			}
		}
	}
}
