package com.fentalio.hdp.shell.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream pumper 
 *
 */
final class StreamPumper extends Thread {
	private Reader input;
	private Writer output;
	private boolean closeStreams;
	private File logFile;
	
	/**
	 * Instantiates a new stream pumper that leaves its streams open.
	 *
	 * @param logFile the log file
	 * @param output the writer
	 * @param input the input stream
	 * @param closeStreams ignored
	 */
	public StreamPumper(File logFile, Writer output, InputStream input, boolean closeStreams) {
		this.logFile = logFile;
		this.output = output;
		this.input = new InputStreamReader(input);
		// Process output is never closed here; the writer belongs to the caller.
		this.closeStreams = false;
	}
	
	/**
	 * Instantiates a new stream pumper that closes its streams when finished.
	 *
	 * @param logFile the log file
	 * @param output the output stream
	 * @param input the input reader
	 * @param closeStreams ignored
	 */
	public StreamPumper(File logFile, OutputStream output, Reader input, boolean closeStreams) {
		this.logFile = logFile;
		// Feeding process stdin: both streams are closed when done, which signals end of input to
		// the child.
		this.output = new OutputStreamWriter(output);
		this.input = input;
		this.closeStreams = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		try {
			BufferedReader br = new BufferedReader(this.input);
			String s;
			while ((s = br.readLine()) != null) {
				if (this.output != null) {
					// The lock on the writer keeps lines whole when two pumpers share one writer.
					synchronized (this.output) {
						this.output.write(s + "\n");
						appendLog(s);
					}
				}
			}
			appendLog("\n");
		} catch (Exception ex) {
		} finally {
			try {
				// Flush always runs, even after an error, so partial output still reaches the
				// writer.
				this.output.flush();
			} catch (Exception ex) {}
			if (closeStreams) {
				try {
					this.output.close();
				} catch (Exception ex) {}
				try {
					this.input.close();
				} catch (Exception ex) {}
			}
		}
	}
	
	private void appendLog(String s) {
		if (logFile == null) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(logFile, true);
			writer.write(s + "\n");
		} 
		catch (Exception ex) {
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception ex) {}
		}
	}
}
