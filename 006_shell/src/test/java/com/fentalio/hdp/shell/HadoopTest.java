package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IHadoop;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The hadoop command through IShell.createHadoop() on the local shell (stubs/bin/hadoop).
 */
public class HadoopTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private IShell shell;

	@Before
	public void open() throws Exception {
		shell = ShellFactoryFactory.createShellFactory(System.out, System.err)
				.createShell(null, 0, System.getProperty("user.name"), null);
		shell.open();
	}

	@After
	public void close() throws Exception {
		shell.close();
	}

	@Test
	public void versionAndClasspath() throws Exception {
		IHadoop hadoop = shell.createHadoop();
		String version = hadoop.version();
		assertTrue(version, version.matches("\\d+\\.\\d+\\.\\d+"));
		StringWriter out = new StringWriter();
		hadoop.classpath(out);
		assertTrue(out.toString().contains("hadoop-common-" + version + ".jar"));
	}

	@Test
	public void missingJarFailsInTheWorkingDirectory() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		shell.setExceptionErr(new PrintStream(err, true));
		shell.setWorkingDirectory(tmp.getRoot().getCanonicalPath());
		try {
			shell.createHadoop().jar(new StringWriter(), "missing.jar", "Main");
			fail();
		} catch (ShellException e) {
			assertTrue(e.hasExitCode());
			assertTrue(err.toString(), err.toString().contains(tmp.getRoot().getCanonicalPath() + "/missing.jar"));
		}
	}
}
