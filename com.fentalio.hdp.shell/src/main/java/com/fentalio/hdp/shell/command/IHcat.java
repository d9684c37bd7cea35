/*
 * Declares hcat runs from an inline expression or from a file, both using HcatArg.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.HcatArg;

import java.io.Writer;

public interface IHcat {
	public void hcatExec(Writer out, HcatArg arg, String expression) throws ShellException;
	public void hcatFile(Writer out, HcatArg arg, String file) throws ShellException;
}
