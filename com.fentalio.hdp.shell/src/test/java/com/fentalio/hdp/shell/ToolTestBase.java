package com.fentalio.hdp.shell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens a local shell for the tests of the library's commands, whose stand-ins (stubs/bin, first on
 * the tests' PATH) keep their state in the test's own folder; the shell's output goes to out, and
 * what a failing command printed goes to err.
 */
public abstract class ToolTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected ByteArrayOutputStream err = new ByteArrayOutputStream();
	protected IShell shell;

	@Before
	public void openShell() throws Exception {
		// JUnit creates tmp before @Before runs. Each test therefore exports a fresh state folder
		// and sees no other test's files or jobs.
		shell = ShellFactoryFactory.createShellFactory(out, System.err).createShell(null, 0,
				System.getProperty("user.name"), "export SHDP_STUB_STATE=" + tmp.getRoot());
		shell.open();
		// This is set after open(), so failing commands from here on print into err.
		shell.setExceptionErr(new PrintStream(err, true));
	}

	@After
	public void closeShell() throws Exception {
		shell.close();
	}

	/** Writes a file of the test's folder. */
	protected String file(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// The text is written as UTF-8, and the returned path is not canonical.
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}
}
