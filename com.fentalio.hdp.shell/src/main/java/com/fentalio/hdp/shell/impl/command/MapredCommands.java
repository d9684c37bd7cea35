/*
 * Wraps the mapred command line. Each method builds its arguments with runSubcommand under mapred
 * and a subcommand, runs them through runCommand, and then either streams the output to the
 * caller's writer or captures it in a StringWriter to parse a result. Three helpers read captured
 * output back: extractReturnValue picks a value from a prefixed line, while parseJobInfos and
 * parseJobEvents skip to a header line and turn the lines after it into records. Most methods pass
 * the exit code to checkExitCode, but mapred, jobKillTask and jobFailTask return or test it
 * themselves.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IMapred;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.MapredJobEvent;
import com.fentalio.hdp.shell.command.output.MapredJobInfo;
import com.fentalio.hdp.shell.command.output.OutputWriter;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

final class MapredCommands extends ConfigCommand implements IMapred {

	@Override
	public final int mapred(Writer output, String subcommand, Options options) throws ShellException {
		return runCommand(runSubcommand("mapred", subcommand, optionsToArray(options)), null, output, null);
	}

	@Override
	public final void pipes(Options options) throws ShellException {
		// No writer is given, so none of the command's output is captured here.
		checkExitCode("mapred pipes", runCommand(runSubcommand("mapred", "pipes", optionsToArray(options)), null, null, null));
	}

	@Override
	public final void job(Writer output, Options options) throws ShellException {
		checkExitCode("mapred job", runCommand(runSubcommand("mapred", "job", optionsToArray(options)), null, output, null));
	}

	@Override
	public final int jobCounter(String jobId, String groupName, String counterName) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-counter", jobId, groupName, counterName});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -counter", runCommand(args, null, out, null));
		// The captured text, minus its trailing newline, must be a plain integer; anything else
		// makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(stripTrailingNewline(out));
	}

	@Override
	public final MapredJobEvent[] jobEvents(String jobId, int fromEvent, int limit) throws ShellException {
		// fromEvent and limit are passed as decimal text after the job id.
		String[] args = runSubcommand("mapred", "job", new String[] {"-events", jobId, Integer.toString(fromEvent), Integer.toString(limit)});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -events", runCommand(args, null, out, null));
		return parseJobEvents(out);
	}

	@Override
	public final String jobSubmit(Writer output, Options options, String jobFile) throws ShellException {
		// Caller options come before -submit and the job file.
		String[] args = runSubcommand("mapred", "job", optionsToArray(options), new String[] {"-submit", jobFile});
		StringWriter out = new StringWriter();
		// The job id is always parsed from out; when the caller also passes a writer, output and
		// out are combined in an OutputWriter.
		Writer realOut = out;
		if (output != null) {
			realOut = new OutputWriter(output, out);
		}
		checkExitCode("mapred job -submit", runCommand(args, null, realOut, null));
		// A line such as Created job job_1_0001 yields job_1_0001.
		return extractReturnValue(out, "Created job ");
	}

	@Override
	public final void jobKill(String jobId) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-kill", jobId});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -kill", runCommand(args, null, out, null));
		// Success needs the exact text Killed job followed by the id, so a zero exit code with any
		// other text still throws.
		String text = stripTrailingNewline(out);
		System.out.println(text);
		if (!text.equals("Killed job " + jobId)) {
			throw new ShellException("Fail to kill job, " + text);
		}
	}

	@Override
	public final void jobSetPriority(String jobId, String priority) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-set-priority", jobId, priority});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -set-priority", runCommand(args, null, out, null));
		String text = stripTrailingNewline(out);
		// Only the exact message Changed job priority. counts as success.
		if (!("Changed job priority.".equals(text))) {
			throw new ShellException("Fail to set priority, " + text);
		}
	}
	
	@Override
	public final String jobStatus(Writer output, String jobId) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-status", jobId});
		StringWriter out = new StringWriter();
		Writer realOut = out;
		if (output != null) {
			realOut = new OutputWriter(output, out);
		}
		checkExitCode("mapred job -status", runCommand(args, null, realOut, null));
		// Yields the text after the prefix, for example RUNNING from the line Job state: RUNNING.
		return extractReturnValue(out, "Job state: ");
	}

	@Override
	public final MapredJobInfo[] jobList() throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-list"});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -list", runCommand(args, null, out, null));
		// Records are parsed only from the lines after the JobId header.
		return parseJobInfos(out);
	}

	@Override
	public final MapredJobInfo[] jobListAll() throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-list", "all"});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -list all", runCommand(args, null, out, null));
		return parseJobInfos(out);
	}

	@Override
	public final String[] jobListActiveTrackers() throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-list-active-trackers"});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -list-active-trackers", runCommand(args, null, out, null));
		String text;
		// Empty output is tested first because "".split returns one empty element, which would
		// otherwise come back as a single blank tracker name.
		if ((text = stripTrailingNewline(out)).length() == 0) {
			return new String[0];
		}
		else {
			return text.split("\n");
		}
	}

	@Override
	public final String[] jobListBackListedTrackers() throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-list-blacklisted-trackers"});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -list-blacklisted-trackers", runCommand(args, null, out, null));
		String text;
		// Same empty-output guard as for active trackers.
		if ((text = stripTrailingNewline(out)).length() == 0) {
			return new String[0];
		}
		else {
			return text.split("\n");
		}
	}

	@Override
	public final String[] jobListAttemptIds(String jobId, String role, String taskState) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-list-attempt-ids", jobId, role, taskState});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -list-attempt-ids", runCommand(args, null, out, null));
		String text;
		// Same empty-output guard; otherwise there is one attempt id per line.
		if ((text = stripTrailingNewline(out)).length() == 0) {
			return new String[0];
		}
		else {
			return text.split("\n");
		}
	}

	@Override
	public final boolean jobKillTask(String taskId) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-kill-task", taskId});
		StringWriter out = new StringWriter();
		int exitCode = runCommand(args, null, out, null);
		// A failing exit code is reported as false instead of throwing, and a zero exit code also
		// needs the exact Killed task text.
		if (exitCode != 0) {
			return false;
		}
		String text = stripTrailingNewline(out);
		return text.equals("Killed task " + taskId);
	}

	@Override
	public final boolean jobFailTask(String taskId) throws ShellException {
		// Only the exit code decides the result, since no output is captured or checked.
		int exitCode = runCommand(runSubcommand("mapred", "job", new String[] {"-fail-task", taskId}), null, null, null);
		if (exitCode == 0) {
			return true;
		}
		return false;
	}

	@Override
	public final String jobLogs(String jobId, String taskAttemptId) throws ShellException {
		String[] args = runSubcommand("mapred", "job", new String[] {"-logs", jobId, taskAttemptId});
		StringWriter out = new StringWriter();
		checkExitCode("mapred job -logs", runCommand(args, null, out, null));
		// The log text is returned whole, minus its trailing newline.
		return stripTrailingNewline(out);
	}

	@Override
	public final void queue(Writer output, Options options) throws ShellException {
		checkExitCode("mapred queue", runCommand(runSubcommand("mapred", "queue", optionsToArray(options)), null, output, null));
	}

	@Override
	public final String[] classpath() throws ShellException {
		// An empty array of arrays adds no arguments after classpath.
		String[] args = runSubcommand("mapred", "classpath", new String[][] {});
		StringWriter out = new StringWriter();
		checkExitCode("mapred classpath", runCommand(args, null, out, null));
		// Entries are split on the platform path separator, : on Unix and ; on Windows.
		return stripTrailingNewline(out).split(File.pathSeparator);
	}

	@Override
	public final void historyserver(Writer output, Options options) throws ShellException {
		checkExitCode("mapred historyserver", runCommand(runSubcommand("mapred", "historyserver", optionsToArray(options)), null, output, null));
	}

	@Override
	public final void distcp(String srcUrl, String destUrl) throws ShellException {
		// Only the source and destination are passed, with no other options.
		checkExitCode("mapred distcp", runCommand(runSubcommand("mapred", "distcp", new String[] {srcUrl, destUrl}), null, null, null));
	}

	@Override
	public final void archive(String archiveName, String parentPath, Options options, String... srcPaths) throws ShellException {
		// The arguments run -archiveName with the name, -p with the parent, the caller's options,
		// then the source paths in the order given.
		checkExitCode("mapred archive", runCommand(
			runSubcommand("mapred", "archive", new String[] {"-archiveName", archiveName, "-p", parentPath}, optionsToArray(options), srcPaths),
			null, null, null
		));
	}

	@Override
	public final void hsadmin(Writer output, Options options) throws ShellException {
		checkExitCode("mapred hsadmin", runCommand(runSubcommand("mapred", "hsadmin", optionsToArray(options)), null, output, null));
	}

	// Returns the rest of the last output line that starts with the prefix
	private static String extractReturnValue(StringWriter stringWriter, String prefix) throws ShellException {
		try {
			String response = stringWriter.toString();
			StringReader stringReader = new StringReader(response);
			LineNumberReader reader = new LineNumberReader(stringReader);
			String line;
			// Every match overwrites value, and if no line matches, a ShellException is thrown
			// instead of returning null.
			String value = null;
			line = reader.readLine();
			while (line != null) {
				if (line.startsWith(prefix)) {
					value = line.substring(prefix.length());
				}
				line = reader.readLine();
			}
			if (value == null) {
				throw new ShellException("Output does not have return value");
			}
			return value;
		}
		catch (IOException ioex) {
			// The IOException is kept as the cause of the ShellException.
			throw new ShellException("Fail to read output, " + ioex.getMessage(), ioex);
		}
	}

	// Job records follow the header line starting with "JobId"
	private static MapredJobInfo[] parseJobInfos(StringWriter stringWriter) throws ShellException {
		try {
			String response = stringWriter.toString();
			StringReader stringReader = new StringReader(response);
			LineNumberReader reader = new LineNumberReader(stringReader);
			String line;
			line = reader.readLine();
			// Stays false until the header is seen, so banner lines and the header itself are
			// never parsed as records; if the header never appears, the result is empty.
			boolean readRecords = false;
			ArrayList<MapredJobInfo> array = new ArrayList<MapredJobInfo>();
			while (line != null) {
				if (readRecords) {
					MapredJobInfo info;
					// Lines for which createMapredJobInfo returns null are dropped.
					if ((info = MapredJobInfo.createMapredJobInfo(line)) != null) {
						array.add(info);
					}
				}
				else {
					// Leading whitespace is trimmed before the header is matched.
					if (line.trim().startsWith("JobId")) {
						readRecords = true;
					}
				}
				line = reader.readLine();
			}
			return array.toArray(new MapredJobInfo[array.size()]);
		}
		catch (IOException ioex) {
			throw new ShellException("Fail to read output, " + ioex.getMessage(), ioex);
		}
	}

	// Event records follow the line starting with "Number of events"
	private static MapredJobEvent[] parseJobEvents(StringWriter stringWriter) throws ShellException {
		try {
			String response = stringWriter.toString();
			StringReader stringReader = new StringReader(response);
			LineNumberReader reader = new LineNumberReader(stringReader);
			String line;
			line = reader.readLine();
			boolean readRecords = false;
			ArrayList<MapredJobEvent> array = new ArrayList<MapredJobEvent>();
			while (line != null) {
				if (readRecords) {
					MapredJobEvent info;
					// Lines for which createMapredJobEvent returns null are dropped.
					if ((info = MapredJobEvent.createMapredJobEvent(line)) != null) {
						array.add(info);
					}
				}
				else {
					// Unlike the JobId header, this header is matched without trimming, so an
					// indented line does not start the records.
					if (line.startsWith("Number of events")) {
						readRecords = true;
					}
				}
				line = reader.readLine();
			}
			return array.toArray(new MapredJobEvent[array.size()]);
		}
		catch (IOException ioex) {
			throw new ShellException("Fail to read output, " + ioex.getMessage(), ioex);
		}
	}

}
