/*
 * Creates a folder whose path contains a space and runs test, ls, diff and rm on it, then checks
 * command -v. A second test expects a failing ls to throw with exit code 2.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Unix commands through IShell.createUnix() on the local shell.
 */
public class UnixTest extends ToolTestBase {
	@Test
	public void unixCommands() throws Exception {
		IUnix unix = shell.createUnix();
		// The space in "a b" checks that paths reach the commands as one argument.
		String dir = tmp.getRoot() + "/a b/c";
		unix.mkdir(new Options("-p"), dir);
		assertTrue(unix.test("-d", dir));
		Files.write(new File(dir, "x").toPath(), "1\n".getBytes());
		Files.write(new File(dir, "y").toPath(), "1\n".getBytes());
		Files.write(new File(dir, "z").toPath(), "2\n".getBytes());
		StringWriter out = new StringWriter();
		unix.ls(null, dir, out);
		// ls prints one name per line, sorted.
		assertEquals("x\ny\nz\n", out.toString());
		// diff returns true only when the files differ: x and y both hold "1\n", while z holds
		// "2\n".
		assertFalse(unix.diff(null, dir + "/x", dir + "/y"));
		assertTrue(unix.diff(null, dir + "/x", dir + "/z"));
		unix.rm(new Options("-r"), tmp.getRoot() + "/a b");
		assertFalse(unix.test("-e", dir));
		// hdfs resolves to the copy in stubs/bin, which comes first on the PATH.
		assertTrue(unix.command(new Options("-v"), "hdfs").endsWith("/stubs/bin/hdfs"));
	}

	@Test
	public void failingCommandReportsItsOutput() throws Exception {
		try {
			shell.createUnix().ls(null, tmp.getRoot() + "/missing", new StringWriter());
			fail();
		} catch (ShellException e) {
			// ls exits with 2 for a missing path, and its message goes to err.
			assertEquals(2, e.getExitCode());
			assertTrue(err.toString(), err.toString().contains("No such file"));
		}
	}
}
