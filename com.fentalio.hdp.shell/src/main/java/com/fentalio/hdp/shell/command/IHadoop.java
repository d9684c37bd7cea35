/*
 * Declares hadoop command wrappers. Most write to a Writer, while hadoop itself returns an int and
 * one version overload returns a String.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Writer;

public interface IHadoop {	
	/**
	 * Generic entry point: the command's arguments arrive as one String plus Options, and the
	 * result is an int.
	 */
	public int hadoop(Writer out, String args, Options option) throws ShellException;
	public void classname(String name) throws ShellException;
	public void version(Writer out) throws ShellException;
	public String version() throws ShellException;
	/**
	 * args is varargs, so a jar can be run with no extra arguments.
	 */
	public void jar(Writer out, String jarFile, String mainClass, String... args) throws ShellException;
	public void checknative(Writer out, Options option) throws ShellException;
	public void distcp(String source, String destination) throws ShellException;
	public void classpath(Writer out) throws ShellException;
}
