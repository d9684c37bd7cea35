/*
 * Declares turning argument arrays into command-line strings and escaping single arguments.
 */
package com.fentalio.hdp.shell;

public interface IArgument {
	public String toCommandLine(String args[]);
	public String toPrintableCommandLine(String args[]);
	public String escape(String arg);
	public String escapeSpaceOnly(String arg);
}
