/*
 * Runs impala-shell with options taken from an ImpalaArgs object and fails with ShellException
 * when the exit code is judged bad. Every public method goes through impalaArgs, which maps each
 * set option to its flag and appends the mode arguments: -h, -q with the query, -f with the file,
 * or nothing for the plain shell. The result is run through runCommand with output as the writer.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IImpala;
import com.fentalio.hdp.shell.command.input.ImpalaArgs;

import java.io.Writer;
import java.util.ArrayList;

final class ImpalaCommands extends ConfigCommand implements IImpala {

	@Override
	public final void impalaHelper(Writer output, ImpalaArgs args) throws ShellException {
		// Appends -h after the options, so the help text is written to output.
		checkExitCode("impala-shell", runCommand(impalaArgs(args, "-h"), null, output, null));
	}

	@Override
	public final void impalaShell(Writer output, ImpalaArgs args) throws ShellException {
		checkExitCode("impala-shell", runCommand(impalaArgs(args), null, output, null));
	}

	@Override
	public final void impalaQuery(Writer output, ImpalaArgs args, String query) throws ShellException {
		int exitCode = runCommand(impalaArgs(args, "-q", query), null, output, null);
		checkExitCode("impala-shell -q " + query, exitCode);
	}

	@Override
	public final void impalaFile(Writer output, ImpalaArgs args, String file) throws ShellException {
		int exitCode = runCommand(impalaArgs(args, "-f", file), null, output, null);
		checkExitCode("impala-shell -f " + file, exitCode);
	}

	private String[] impalaArgs(ImpalaArgs args, String... lastArgs) {
		// Without ImpalaArgs, only the mode arguments follow the command name.
		if (args == null) {
			return runSubcommand("impala-shell", null, lastArgs);
		}
		// Boolean getters add a bare flag when true. String getters add their flag only when the
		// value is non-null: some as two arguments, such as -o file, and some joined into one, so
		// a delimiter of | becomes --output_delimiter=|.
		ArrayList<String> array = new ArrayList<String>();
		if (args.getDelimited()) {
			array.add("-B");
		}
		if (args.getPrintHeader()) {
			array.add("--print_header");
		}
		String outputFile;
		if ((outputFile = args.getOutputFile()) != null) {
			array.add("-o");
			array.add(outputFile);
		}
		String outputDelimiter;
		if ((outputDelimiter = args.getOutputDelimiter()) != null) {
			array.add("--output_delimiter=" + outputDelimiter);
		}
		if (args.getShowProfiles()) {
			array.add("-p");
		}
		String connectAddress;
		if ((connectAddress = args.getConnectAddress()) != null) {
			array.add("-i");
			array.add(connectAddress);
		}
		if (args.getKerberos()) {
			array.add("-k");
		}
		String kerberosServiceName;
		if ((kerberosServiceName = args.getKerberosServiceName()) != null) {
			array.add("-s");
			array.add(kerberosServiceName);
		}
		if (args.getVerbose()) {
			array.add("-V");
		}
		if (args.getQuiet()) {
			array.add("--quiet");
		}
		if (args.getVersion()) {
			array.add("-v");
		}
		if (args.getIgnoreQueryFailure()) {
			array.add("-c");
		}
		if (args.getRefreshAfterConnect()) {
			array.add("-r");
		}
		String database;
		if ((database = args.getDatabase()) != null) {
			array.add("-d");
			array.add(database);
		}
		if (args.getSsl()) {
			array.add("--ssl");
		}
		String pathToCertificate;
		if ((pathToCertificate = args.getPathToCertificate()) != null) {
			array.add("--ca_cert=" + pathToCertificate);
		}
		if (args.getUseLdap()) {
			array.add("-l");
		}
		String userName;
		if ((userName = args.getUserName()) != null) {
			array.add("-u");
			array.add(userName);
		}
		String configFile;
		if ((configFile = args.getConfigFile()) != null) {
			array.add("--config_file=" + configFile);
		}
		// The mode arguments always come after all option flags.
		return runSubcommand("impala-shell", null, array.toArray(new String[array.size()]), lastArgs);
	}
}
