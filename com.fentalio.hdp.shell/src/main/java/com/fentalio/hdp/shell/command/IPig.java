/*
 * Declares pig runs from an inline expression or a file, both with Options and a Writer, plus
 * pigBridf, which takes only a Writer.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Writer;

public interface IPig {
	public void pigBridf(Writer out) throws ShellException;
	public void pigExec(Writer out, Options option, String expression) throws ShellException;
	public void pigFile(Writer out, Options option, String file) throws ShellException;
}
