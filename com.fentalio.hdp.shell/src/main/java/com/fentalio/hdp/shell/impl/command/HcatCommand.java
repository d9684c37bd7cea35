/*
 * Runs hcat either with an inline statement (-e) or with a script file (-f) and appends -D, -g and
 * -p flags built from an HcatArg. A failure raises ShellException, and its message includes the
 * statement or the file name.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHcat;
import com.fentalio.hdp.shell.command.input.HcatArg;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

final class HcatCommand extends ConfigCommand implements IHcat {
	// hive
	@Override
	public final void hcatExec(Writer out, HcatArg args, String sql) throws ShellException {
		// The resulting order is hcat [--config c] -e, the statement, then the flags, for example
		// {"hcat","-e","q","-g","grp"}.
		String[] args0 = new String[] { sql };
		String[] args2 = hcatArgs(args);
		String[] args3 = null;
		String[] cmdArgs = runSubcommand("hcat", "-e", args0, args2, args3);
		int code = runCommand(cmdArgs, null, out, null);
		checkExitCode("hcat -e " + sql, code);
	}

	@Override
	public final void hcatFile(Writer out, HcatArg args, String file) throws ShellException {
		String[] args0 = new String[] { file };
		String[] args2 = hcatArgs(args);
		String[] args3 = null;
		String[] cmdArgs = runSubcommand("hcat", "-f", args0, args2, args3);
		int code = runCommand(cmdArgs, null, out, null);
		checkExitCode("hcat -f " + file, code);
	}

	/**
	 * A null HcatArg gives null, which the concat helpers skip. Each define becomes a pair, so
	 * name "a" with value "1" adds "-D","a=1". The group and permission flags follow, each only
	 * when set.
	 */
	private static String[] hcatArgs(HcatArg args) {
		if (args == null) {
			return null;
		}

		List<String> list = new ArrayList<String>();
		String[] defines = args.getDefineNames();
		for (int i = 0; i < defines.length; i++) {
			String name = defines[i];
			String value = args.getDefineValue(name);
			list.add("-D");
			list.add(name + "=" + value);
		}

		String group = args.getGroup();
		if (group != null) {
			list.add("-g");
			list.add(group);
		}

		String permission = args.getPermission();
		if (permission != null) {
			list.add("-p");
			list.add(permission);
		}

		return list.toArray(new String[list.size()]);
	}
}
