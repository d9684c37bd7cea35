/*
 * Declares an hbase run fed from a Reader, with output to a Writer.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;

import java.io.Reader;
import java.io.Writer;

public interface IHbase {
	public void hbase(Writer out, Reader in) throws ShellException;
}
