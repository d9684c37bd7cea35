/*
 * Wraps the connection and the output and error streams in a new ShellImpl.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.IShell;
import com.fentalio.hdp.shell.IShellConnect;

import java.io.OutputStream;

public class ShellCreator {

	public static IShell createShell(IShellConnect connect, OutputStream output, OutputStream err) {
		return new ShellImpl(connect, output, err);
	}

}
