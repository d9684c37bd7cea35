/*
 * Declares Unix command wrappers. command, echo and eval return their output as a String, test and
 * diff return a boolean, and the rest write to a Writer or return nothing. nc also reads input
 * from a Reader for a given host and port.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Reader;
import java.io.Writer;

public interface IUnix {
	public void unixExecute(Writer out, String exec, Options option) throws ShellException;
	public String command(Options option, String command) throws ShellException;
	public void ls(Options option, String param, Writer out) throws ShellException;
	public void mkdir(Options option, String... dirs) throws ShellException;
	public void rm(Options option, String... args) throws ShellException;
	/**
	 * Takes the test expression as varargs pieces and returns a boolean.
	 */
	public boolean test(String... expr) throws ShellException;
	public String echo(String param)  throws ShellException;
	public String eval(String param) throws ShellException;
	public boolean diff(Options option, String... files)  throws ShellException;
	public void nc(String host, int port, Options option, Reader in, Writer out)  throws ShellException;
	public void curl(Options option, Writer out) throws ShellException;
}
