/*
 * Declares yarn command wrappers. They cover a generic yarn call returning an int, classpath as a
 * String array, application listing and status as YarnApplicationInfo and YarnApplicationReport,
 * and Writer-based calls for attempts, containers, nodes, queues, logs, cluster, daemonlog, admin
 * tools and daemon commands.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.YarnApplicationInfo;
import com.fentalio.hdp.shell.command.output.YarnApplicationReport;

import java.io.Writer;

public interface IYarn {
	/**
	 * Unlike IHadoop.hadoop, the command string comes before Options here.
	 */
	public int yarn(Writer out, String command, Options options) throws ShellException;
	public void classname(Options option, String name) throws ShellException;
	public void version(Writer out) throws ShellException;
	public String[] classpath() throws ShellException;
	/**
	 * Unlike IHadoop.jar, this takes no Writer.
	 */
	public void jar(String jarFile, String mainClass, String... args) throws ShellException;
	public void application(Writer out, Options option) throws ShellException;
	/**
	 * Listing uses Options, while status takes a single application id and returns one report.
	 */
	public YarnApplicationInfo[] applicationList(Options option) throws ShellException;
	public YarnApplicationReport applicationStatus(String applicationId) throws ShellException;
	public void applicationattempt(Writer out, Options option) throws ShellException;
	public void container(Writer out, Options option) throws ShellException;
	public void node(Writer out, Options option) throws ShellException;
	public void queue(Writer out, Options option) throws ShellException;
	public void logs(Writer out, Options option) throws ShellException;
	public void cluster(Writer out, Options option) throws ShellException;
	public void daemonlog(Writer out, Options option) throws ShellException;
	/**
	 * resourcemanagerFormat and resourcemanager are separate calls, each taking only a Writer.
	 */
	public void resourcemanagerFormat(Writer out) throws ShellException;
	public void resourcemanager(Writer out) throws ShellException;
	public void nodemanager(Writer out) throws ShellException;
	public void timelineserver(Writer out) throws ShellException;
	public void sharedcachemanager(Writer out) throws ShellException;
	public void rmadmin(Writer out, Options option) throws ShellException;
	public void scmadmin(Writer out, Options option) throws ShellException;
}
