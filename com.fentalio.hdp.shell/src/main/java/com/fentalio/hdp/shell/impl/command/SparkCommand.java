/*
 * Runs Spark command-line programs through the shared command machinery. Each public method first
 * turns a SparkSubmitArgs into a flat list of flags with buildSparkArgs. It then passes the
 * program name, those flags, any file arguments and the caller's extra arguments to runSubcommand
 * to form the command line. That command line is run with runCommand, with output going to the
 * caller's writer. All methods but one then pass the exit code to checkExitCode with a label
 * naming the program and file. As a ConfigCommand it receives the shell's working directory when
 * the shell creates it.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.ISpark;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SparkSubmitArgs;

import java.io.Writer;
import java.util.ArrayList;

final class SparkCommand extends ConfigCommand implements ISpark {
	@Override
	public final void sparkSubmit(Writer writer, SparkSubmitArgs args,
			String... otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		String[] commands = runSubcommand("spark-submit", null, array,
				otherArgs);

		// Only the writer is given, in the third position; the fourth output argument is null.
		int retcode = runCommand(commands, null, writer, null);

		// No file is involved here, so the label is just the program name.
		checkExitCode("spark-submit", retcode);
	}

	@Override
	public final int sparkSubmitReturnExitCode(Writer writer,
			SparkSubmitArgs args, String... otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		String[] commands = runSubcommand("spark-submit", null, array,
				otherArgs);

		// Unlike the other methods, the same writer fills both the third and fourth output
		// positions, and the exit code is returned to the caller instead of being checked.
		return runCommand(commands, null, writer, writer);
	}

	@Override
	public final void sparkSubmit(Writer writer, SparkSubmitArgs args,
			String jarFile, String[] otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		String[] commands = runSubcommand("spark-submit", null, array,
				new String[] { jarFile }, otherArgs);

		int retcode = runCommand(commands, null, writer, null);

		// The jar name is added to the label given to checkExitCode.
		checkExitCode("spark-submit " + jarFile, retcode);
	}

	@Override
	public final void sparkR(Writer writer, SparkSubmitArgs args,
			String rFile, String[] otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		// The R file follows an -i flag, ahead of the caller's extra arguments.
		String[] commands = runSubcommand("sparkR", null, array, new String[] {
				"-i", rFile }, otherArgs);

		int retcode = runCommand(commands, null, writer, null);

		checkExitCode("sparkR " + rFile, retcode);
	}

	@Override
	public final void sparkSql(Writer writer, SparkSubmitArgs args,
			String sqlFile, String[] otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		// The SQL file follows an -f flag.
		String[] commands = runSubcommand("spark-sql", null, array,
				new String[] { "-f", sqlFile }, otherArgs);

		int retcode = runCommand(commands, null, writer, null);

		checkExitCode("spark-sql " + sqlFile, retcode);
	}

	@Override
	public final void pySpark(Writer writer, SparkSubmitArgs args,
			String pyFile, String[] otherArgs) throws ShellException {
		String[] array = buildSparkArgs(args);
		// The Python file is passed as a plain argument with no flag before it.
		String[] commands = runSubcommand("pyspark", null, array,
				new String[] { pyFile }, otherArgs);

		int retcode = runCommand(commands, null, writer, null);

		checkExitCode("pyspark " + pyFile, retcode);
	}

	/**
	 * The order is fixed: raw options first, then the conf pairs, then each named flag in a set
	 * sequence. A flag is left out when its string is null, its array is null or joins to empty,
	 * its count is zero or less, or its boolean is false. For example, class "a.B", master "yarn"
	 * and driver cores 2, with all else unset, give --class a.B --master yarn --driver-cores 2.
	 */
	private String[] buildSparkArgs(SparkSubmitArgs args) {
		String str;
		ArrayList<String> opt = new ArrayList();
		Options options = args.getOptions();
		// A null Options object is skipped, but when one is present its array must not be null,
		// since its length is read directly.
		if (options != null) {
			String[] optionValues = options.getOptions();
			int length = optionValues.length;

			for (int o = 0; o < length; ++o) {
				String key = optionValues[o];
				opt.add(key);
			}
		}

		String[] confNames = args.getConfNames();
		// getConfNames must not return null. A conf named "k" with value "1" becomes --conf
		// followed by "k=1", and a null value becomes "k=null" through string concatenation.
		if (confNames.length > 0) {
			for (int o = 0; o < confNames.length; ++o) {
				String key = confNames[o];
				String value = args.getConfValue(key);
				opt.add("--conf");
				opt.add(key + "=" + value);
			}
		}

		String value = args.getClassName();
		if (value != null) {
			opt.add("--class");
			opt.add(value);
		}

		value = args.getMaster();
		if (value != null) {
			opt.add("--master");
			opt.add(value);
		}

		value = args.getDeployMode();
		if (value != null) {
			opt.add("--deploy-mode");
			opt.add(value);
		}

		value = args.getName();
		if (value != null) {
			opt.add("--name");
			opt.add(value);
		}

		String[] values = args.getJars();
		// The flag is only added when the joined text is non-empty, so an empty array or an array
		// of only nulls adds nothing. For example, {"a.jar", null, "b.jar"} gives --jars
		// a.jar,b.jar.
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--jars");
			opt.add(str);
		}

		values = args.getPackages();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--packages");
			opt.add(str);
		}

		values = args.getExcludePackages();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--exclude-packages");
			opt.add(str);
		}

		values = args.getRepositories();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--repositories");
			opt.add(str);
		}

		values = args.getPyFiles();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--py-files");
			opt.add(str);
		}

		values = args.getFiles();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--files");
			opt.add(str);
		}

		value = args.getPropertiesFile();
		if (value != null) {
			opt.add("--properties-file");
			opt.add(value);
		}

		value = args.getDriverMemory();
		if (value != null) {
			opt.add("--driver-memory");
			opt.add(value);
		}

		value = args.getDriverJavaOptions();
		if (value != null) {
			opt.add("--driver-java-options");
			opt.add(value);
		}

		value = args.getDriverLibraryPath();
		if (value != null) {
			opt.add("--driver-library-path");
			opt.add(value);
		}

		value = args.getDriverClassPath();
		if (value != null) {
			opt.add("--driver-class-path");
			opt.add(value);
		}

		value = args.getExecutorMemory();
		if (value != null) {
			opt.add("--executor-memory");
			opt.add(value);
		}

		value = args.getProxyUser();
		if (value != null) {
			opt.add("--proxy-user");
			opt.add(value);
		}

		// These boolean switches take no value; each one adds a single token when true.
		if (args.getHelp()) {
			opt.add("--help");
		}

		if (args.getVerbose()) {
			opt.add("--verbose");
		}

		if (args.getVersion()) {
			opt.add("--version");
		}

		// Counts of zero or less mean unset, so a value of 0 never reaches the command line.
		int i = args.getDriverCores();
		if (i > 0) {
			opt.add("--driver-cores");
			opt.add(Integer.toString(i));
		}

		if (args.getSupervise()) {
			opt.add("--supervise");
		}

		value = args.getKill();
		if (value != null) {
			opt.add("--kill");
			opt.add(value);
		}

		value = args.getStatus();
		if (value != null) {
			opt.add("--status");
			opt.add(value);
		}

		i = args.getTotalExecutorCores();
		if (i > 0) {
			opt.add("--total-executor-cores");
			opt.add(Integer.toString(i));
		}

		i = args.getExecutorCores();
		if (i > 0) {
			opt.add("--executor-cores");
			opt.add(Integer.toString(i));
		}

		value = args.getQueue();
		if (value != null) {
			opt.add("--queue");
			opt.add(value);
		}

		i = args.getNumExecutors();
		if (i > 0) {
			opt.add("--num-executors");
			opt.add(Integer.toString(i));
		}

		values = args.getArchives();
		if (values != null && (str = joinWithCommas(values)).length() > 0) {
			opt.add("--archives");
			opt.add(str);
		}

		value = args.getPrincipal();
		if (value != null) {
			opt.add("--principal");
			opt.add(value);
		}

		value = args.getKeytab();
		if (value != null) {
			opt.add("--keytab");
			opt.add(value);
		}

		// The result may be empty when nothing is set, and the Spark program then gets no flags
		// from this method.
		return opt.toArray(new String[opt.size()]);
	}

	// Joins the non-null entries, separated by commas
	private static String joinWithCommas(String[] args) {
		StringBuilder sb = new StringBuilder();
		String[] items = args;
		int length = args.length;

		for (int i = 0; i < length; ++i) {
			String str;
			if ((str = items[i]) != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}

				sb.append(str);
			}
		}

		return sb.toString();
	}
}
