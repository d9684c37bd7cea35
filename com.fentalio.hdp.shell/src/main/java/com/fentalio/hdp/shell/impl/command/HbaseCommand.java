/*
 * Starts an hbase shell that reads its standard input from the given reader and writes to the
 * given writer. A non-zero exit raises ShellException.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHbase;

import java.io.Reader;
import java.io.Writer;

final class HbaseCommand extends ConfigCommand implements IHbase {

	@Override
	public final void hbase(Writer out, Reader in) throws ShellException {
		String[] args = runSubcommand("hbase", "shell");
		int code = runCommand(args, in, out, null);
		checkExitCode("hbase shell", code);
	}
}
