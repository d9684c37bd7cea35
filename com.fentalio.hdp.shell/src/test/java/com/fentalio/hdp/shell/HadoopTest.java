/*
 * Checks that hadoop's version and class path agree, and that a failing hadoop jar throws
 * ShellException with an exit code and its error text in err.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IHadoop;

import java.io.StringWriter;

import org.junit.Test;

/**
 * The hadoop command through IShell.createHadoop() on the local shell (stubs/bin/hadoop).
 */
public class HadoopTest extends ToolTestBase {
	@Test
	public void versionAndClasspath() throws Exception {
		IHadoop hadoop = shell.createHadoop();
		String version = hadoop.version();
		// The version must be three dot-separated numbers, such as 3.1.1. The class path must then
		// name hadoop-common with that same version.
		assertTrue(version, version.matches("\\d+\\.\\d+\\.\\d+"));
		StringWriter out = new StringWriter();
		hadoop.classpath(out);
		assertTrue(out.toString().contains("hadoop-common-" + version + ".jar"));
	}

	@Test
	public void missingJarFailsInTheWorkingDirectory() throws Exception {
		// The relative jar name is resolved in this folder. The canonical path resolves links, so
		// it matches the path in the error text.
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
