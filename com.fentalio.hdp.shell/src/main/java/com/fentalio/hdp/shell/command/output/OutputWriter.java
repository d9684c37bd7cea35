package com.fentalio.hdp.shell.command.output;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes what it is given to a primary writer and to a copy (for example a StringWriter that
 * captures the output of a command). Closing only flushes: neither writer is closed.
 */
public class OutputWriter extends Writer {

	private Writer primary;
	private Writer copy;

	/**
	 * Neither writer may be null, because every write and flush calls both.
	 */
	public OutputWriter(Writer primary, Writer copy) {
		super();
		this.primary = primary;
		this.copy = copy;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		// primary is written first; if it throws, copy does not receive this chunk.
		primary.write(cbuf, off, len);
		copy.write(cbuf, off, len);
	}

	@Override
	public void flush() throws IOException {
		// If flushing primary throws, copy is not flushed.
		primary.flush();
		copy.flush();
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
