/*
 * Writer that sends each write, flush and close to a first writer and then a second; if the first
 * throws, the second is skipped for that call.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import java.io.IOException;
import java.io.Writer;

final class TeeWriter extends Writer {

	private Writer first;
	private Writer second;

	public TeeWriter(Writer first, Writer second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public final void write(char[] cbuf, int off, int len) throws IOException {
		first.write(cbuf, off, len);
		second.write(cbuf, off, len);
	}

	@Override
	public final void flush() throws IOException {
		first.flush();
		second.flush();
	}

	@Override
	public final void close() throws IOException {
		first.close();
		second.close();
	}
}
