/*
 * Runs the beeline and hive command-line clients and fails with ShellException when the exit code
 * is judged bad. The setters store connection settings in fields that stay on the instance, so
 * they must be called before the exec and file methods for those settings to reach a command line.
 * Each public method builds its arguments through beelineArgs or hiveArgs. Those helpers turn the
 * stored fields and any HiveConfs pairs into flag/value pairs and hand them, with the trailing
 * arguments, to runSubcommand. The result goes to runCommand with output as the writer, and
 * checkExitCode judges the exit code.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.input.HiveConfs;
import com.fentalio.hdp.shell.command.input.HiveVariables;

import java.io.Writer;
import java.util.ArrayList;

final class HiveCommands extends ConfigCommand implements IHive {
	/**
	 * Connection settings for beeline: each one that is null is left off the command line, and
	 * hiveArgs reads only initFile from them.
	 */
	private String	jdbcUrl;
	private String	authType;
	private String	userName;
	private String	password;
	private String	passwordFile;
	private String	driver;
	private String	propertyFile;
	private String	initFile;

	@Override
	public final void setJDBCUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	@Override
	public final void setAuthType(String authType) {
		this.authType = authType;
	}

	@Override
	public final void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public final void setPassword(String password) {
		this.password = password;
	}

	@Override
	public final void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
	}
	
	@Override
	public final void setDriver(String driver) {
		this.driver = driver;
	}

	@Override
	public final void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}

	@Override
	public final void setInitFile(String initFile) {
		this.initFile = initFile;
	}

	@Override
	public final void beelineVariables(Writer output, HiveVariables variables) throws ShellException {
		String[] variablesArgs = null;
		// A null HiveVariables and one with no names both give an empty array rather than null.
		if (variables == null) {
			variablesArgs = new String[0];
		}
		else {
			String[] names;
			if ((names = variables.getNames()).length == 0) {
				variablesArgs = new String[0];
			}
			else {
				// Two slots per variable: names a and b give -hivevar, a=<value of a>, -hivevar,
				// b=<value of b>. Here n << 1 is 2n, the flag slot, and the next index holds the
				// pair; a null value becomes the text name=null through string concatenation.
				variablesArgs = new String[names.length * 2];
				for (int n = 0; n < names.length; n++) {
					String name = names[n];
					String value = variables.getValue(name);
					variablesArgs[n << 1] = "-hivevar";
					variablesArgs[(n << 1) + 1] = name + "=" + value;
				}
			}
		}
		// No HiveConfs is passed here, so the variable pairs are the only arguments after the
		// connection flags.
		checkExitCode("beeline variables ", runCommand(beelineArgs(null, variablesArgs), null, output, null));
	}

	@Override
	public final void beelineExec(Writer output, HiveConfs conf, String cmd) throws ShellException {
		// Any conf pairs sit between the connection flags and -e with the statement.
		int exitCode = runCommand(beelineArgs(conf, "-e", cmd), null, output, null);
		checkExitCode("beeline -e " + cmd, exitCode);
	}

	@Override
	public final void beelineFile(Writer output, HiveConfs conf, String file) throws ShellException {
		int exitCode = runCommand(beelineArgs(conf, "-f", file), null, output, null);
		checkExitCode("beeline -f " + file, exitCode);
	}

	@Override
	public final void hiveExec(Writer output, HiveConfs conf, String cmd) throws ShellException {
		// Goes through hiveArgs, so only the init file and the conf pairs come before -e.
		int exitCode = runCommand(hiveArgs(conf, "-e", cmd), null, output, null);
		checkExitCode("hive -e " + cmd, exitCode);
	}

	@Override
	public final void hiveFile(Writer output, HiveConfs conf, String file) throws ShellException {
		int exitCode = runCommand(hiveArgs(conf, "-f", file), null, output, null);
		checkExitCode("hive -f " + file, exitCode);
	}

	/**
	 * Flags follow a fixed order, each added only when its field is non-null: -u, -a, -n, -p, -w,
	 * -d, -i, --property-file. After them come the --hiveconf pairs and then lastArgs, such as -e
	 * and the statement.
	 */
	private String[] beelineArgs(HiveConfs conf, String... lastArgs) {
		ArrayList<String> array = new ArrayList<String>();
		if (jdbcUrl != null) {
			array.add("-u");
			array.add(jdbcUrl);
		}
		if (authType != null) {
			array.add("-a");
			array.add(authType);
		}
		if (userName != null) {
			array.add("-n");
			array.add(userName);
		}
		if (password != null) {
			array.add("-p");
			array.add(password);
		}
		if (passwordFile != null) {
			array.add("-w");
			array.add(passwordFile);
		}
		if (driver != null) {
			array.add("-d");
			array.add(driver);
		}
		if (initFile != null) {
			array.add("-i");
			array.add(initFile);
		}
		if (propertyFile != null) {
			array.add("--property-file");
			array.add(propertyFile);
		}
		String[] confArgs = confArgs(conf, "--hiveconf");
		return runSubcommand("beeline", null, array.toArray(new String[array.size()]), confArgs, lastArgs);
	}

	/**
	 * Unlike beelineArgs, only the init file is carried over, and conf pairs use the single-dash
	 * -hiveconf flag; initFileArgs stays null when no init file is set.
	 */
	private String[] hiveArgs(HiveConfs conf, String... lastArgs) {
		String[] initFileArgs = null;
		if (initFile != null) {
			initFileArgs = new String[] {"-i", initFile};
		}
		String[] confArgs = confArgs(conf, "-hiveconf");
		return runSubcommand("hive", null, initFileArgs, confArgs, lastArgs);
	}

	/**
	 * Emits argname followed by name=value for every conf name, in the order getNames returns
	 * them. A null conf returns null, while a conf with no names returns an empty array.
	 */
	private static String[] confArgs(HiveConfs conf, String argname) {
		String[] confArgs = null;
		if (conf == null) {
			confArgs = null;
		}
		else {
			String[] names;
			if ((names = conf.getNames()).length == 0) {
				confArgs = new String[0];
			}
			else {
				confArgs = new String[names.length * 2];
				for (int n = 0; n < names.length; n++) {
					String name = names[n];
					String value = conf.getValue(name);
					confArgs[n << 1] = argname;
					confArgs[(n << 1) + 1] = name + "=" + value;
				}
			}
		}
		return confArgs;
	}

}
