/*
 * Declares mapred command wrappers. They cover a generic mapred call returning an int, job control
 * by job or task-attempt id, listings returned as MapredJobInfo, MapredJobEvent or String arrays,
 * and queue, history server, distcp, archive and hsadmin calls. Methods taking a Writer have an
 * output destination; the others return their result or nothing.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.MapredJobEvent;
import com.fentalio.hdp.shell.command.output.MapredJobInfo;

import java.io.Writer;

public interface IMapred {
	/**
	 * Generic entry point: the arguments arrive as one String with Options, and the result is an
	 * int.
	 */
	public int mapred(Writer out, String args, Options option) throws ShellException;
	public void pipes(Options option) throws ShellException;
	public void job(Writer out, Options option) throws ShellException;
	/**
	 * Picks one counter by job id, group name and counter name, and returns it as an int.
	 */
	public int jobCounter(String job_id, String group_name, String counter_name) throws ShellException;
	/**
	 * from_event and max_events bound the window of events returned.
	 */
	public MapredJobEvent[] jobEvents(String job_id, int from_event, int max_events) throws ShellException;
	/**
	 * Both writes to the Writer and returns a String.
	 */
	public String jobSubmit(Writer out, Options option, String job_file) throws ShellException;
	public void jobKill(String job_id) throws ShellException;
	public void jobSetPriority(String job_id, String priority) throws ShellException;
	/**
	 * Like jobSubmit, writes to the Writer and also returns a String.
	 */
	public String jobStatus(Writer out, String job_id) throws ShellException;
	public MapredJobInfo[] jobList() throws ShellException;
	public MapredJobInfo[] jobListAll() throws ShellException;
	public String[] jobListActiveTrackers() throws ShellException;
	public String[] jobListBackListedTrackers() throws ShellException;
	/**
	 * Narrows the attempt ids by task type and task state strings.
	 */
	public String[] jobListAttemptIds(String job_id, String task_type, String task_state) throws ShellException;
	/**
	 * jobKillTask and jobFailTask each return a boolean for a single task attempt id.
	 */
	public boolean jobKillTask(String task_attempt_id) throws ShellException;
	public boolean jobFailTask(String task_attempt_id) throws ShellException;
	public String jobLogs(String job_id, String task_attempt_id) throws ShellException;
	public void queue(Writer out, Options option) throws ShellException;
	public String[] classpath() throws ShellException;
	public void historyserver(Writer out, Options option) throws ShellException;
	public void distcp(String source, String destination) throws ShellException;
	/**
	 * The archive name and parent path come before Options, and the sources are varargs last.
	 */
	public void archive(String archiveName, String parentPath, Options option, String... sources) throws ShellException;
	public void hsadmin(Writer out, Options option) throws ShellException;
}
