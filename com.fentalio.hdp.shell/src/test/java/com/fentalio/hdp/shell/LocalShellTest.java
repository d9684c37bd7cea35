/*
 * Opens an IShellConnect to the local machine and runs sed fed from a Reader. The variables in
 * sed's argument are expanded from the init command, the given environment and the working
 * directory. It then checks the exit code and error text of a failing ls.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The local shell (host null, port 0): a command fed from a Reader, in the given environment and
 * working directory, after the init command.
 */
public class LocalShellTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandRunsWithInputEnvironmentAndDirectory() throws Exception {
		IShellConnect connect = ShellFactoryFactory.createShellConnectFactory()
				.createShellConnect(null, 0, System.getProperty("user.name"), "SHDP_GREETING=hello");
		connect.open();
		// Copies the process environment so PATH and the other variables remain, then adds
		// SHDP_NAME.
		Map<String, String> env = new HashMap<String, String>(System.getenv());
		env.put("SHDP_NAME", "world");
		String dir = tmp.getRoot().getCanonicalPath();
		StringWriter out = new StringWriter();
		// The expression puts text at the start of each line: SHDP_GREETING comes from the init
		// command, SHDP_NAME from env, and PWD from dir. So "line" becomes "hello world <dir>
		// line".
		int code = connect.execute(env, dir, new String[] { "sed", "s,^,$SHDP_GREETING $SHDP_NAME $PWD ," },
				new StringReader("line\n"), out, new StringWriter());
		assertEquals(0, code);
		assertEquals("hello world " + dir + " line\n", out.toString());

		StringWriter err = new StringWriter();
		// Environment and input may be null. ls of a missing file exits with 2, and its message
		// goes to the error writer.
		assertEquals(2, connect.execute(null, dir, new String[] { "ls", "missing" }, null, new StringWriter(), err));
		assertTrue(err.toString(), err.toString().contains("No such file"));
		connect.close();
	}
}
