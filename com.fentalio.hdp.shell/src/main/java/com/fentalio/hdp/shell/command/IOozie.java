/*
 * Declares Oozie calls in pairs. version, job and jobStatus each have one overload that writes to
 * a Writer and one that returns the result as a String or an OozieJobOutputStatus array.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.OozieJob;
import com.fentalio.hdp.shell.command.input.OozieJobStatus;
import com.fentalio.hdp.shell.command.output.OozieJobOutputStatus;

import java.io.Writer;

public interface IOozie {
	public void version(Writer out) throws ShellException;
	public String version() throws ShellException;
	public void job(OozieJob job, Writer out) throws ShellException;
	public String job(OozieJob job) throws ShellException;
	public void jobStatus(OozieJobStatus status, Writer out) throws ShellException;
	public OozieJobOutputStatus[] jobStatus(OozieJobStatus status) throws ShellException;
}
