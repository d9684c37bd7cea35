/*
 * Declares Accumulo queries that return version and info output as strings.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;

public interface IAccumulo {
	public String version() throws ShellException;
	public String info() throws ShellException;
}
