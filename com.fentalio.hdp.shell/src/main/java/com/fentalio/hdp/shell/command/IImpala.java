/*
 * Declares Impala shell runs sharing ImpalaArgs and a Writer: a bare helper call, a bare shell
 * call, or a run given a query string or a file path.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.ImpalaArgs;

import java.io.Writer;

public interface IImpala {
	public void impalaHelper(Writer out, ImpalaArgs args) throws ShellException;
	public void impalaShell(Writer out, ImpalaArgs args) throws ShellException;
	public void impalaQuery(Writer out, ImpalaArgs args, String query) throws ShellException;
	public void impalaFile(Writer out, ImpalaArgs args, String file) throws ShellException;
}
