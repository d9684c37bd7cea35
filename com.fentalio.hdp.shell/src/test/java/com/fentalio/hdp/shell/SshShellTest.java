/*
 * Tests the SSH shell against a local sshd on the port named in a file under the user's home;
 * without that file, each test is skipped rather than failed. One test logs in, runs commands and
 * copies a file both ways. The other gives the shell an empty SSH folder and expects the login to
 * be refused.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IRemote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SSH shell to localhost, on the sshd that .ci/setup-ssh starts (skipped without it): key login
 * with ~/.ssh_shdp/localhost_<user>.id_rsa and its known_hosts, a command, and a file copied to the remote and back.
 */
public class SshShellTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int port() throws Exception {
		File portFile = new File(System.getProperty("user.home"), ".ssh_shdp/sshd/port");
		// Assume marks the test skipped when the file is missing; a port file that does not parse
		// still fails it.
		Assume.assumeTrue("no sshd of .ci/setup-ssh", portFile.isFile());
		return Integer.parseInt(new String(Files.readAllBytes(portFile.toPath())).trim());
	}

	@Test
	public void sshShell() throws Exception {
		IShell shell = ShellFactoryFactory.createShellFactory(System.out, System.err)
				.createShell("localhost", port(), System.getProperty("user.name"), null);
		shell.open();
		try {
			assertTrue(shell.createUnix().echo("$SSH_CONNECTION").startsWith("127.0.0.1 "));

			File local = tmp.newFile("a.txt");
			Files.write(local.toPath(), "over ssh\n".getBytes());
			// The canonical path of a local folder, since remote and local are the same machine
			// here.
			String remote = tmp.newFolder("remote").getCanonicalPath() + "/b.txt";
			IRemote copy = shell.createRemote();
			copy.copyFileToRemote(local, remote);
			File back = tmp.newFolder("back");
			// Copies into the folder under the remote file's own name, which is why b.txt is read
			// from it.
			copy.copyFileFromRemote(remote, back);
			assertEquals("over ssh\n", new String(Files.readAllBytes(new File(back, "b.txt").toPath())));

			ByteArrayOutputStream err = new ByteArrayOutputStream();
			// Error output goes to this buffer, so the shell's report about the missing file can
			// be checked after the ShellException.
			shell.setExceptionErr(new PrintStream(err, true));
			try {
				shell.createUnix().ls(null, remote + ".missing", new StringWriter());
				fail();
			} catch (ShellException e) {
				assertTrue(err.toString(), err.toString().contains("No such file"));
			}
		} finally {
			shell.close();
		}
	}

	/** A host whose key is not in the SSH folder's known_hosts is refused before any login. */
	@Test
	public void unknownHostKeyIsRefused() throws Exception {
		IShellFactory factory = ShellFactoryFactory.createShellFactory(System.out, System.err);
		// A fresh empty folder holds no known_hosts, and a password resolver is set, so the
		// refusal comes from the host key and not from missing credentials.
		factory.setSshConfigDir(tmp.newFolder("ssh"));
		factory.setPasswordResolver((host, user) -> "secret");
		IShell shell = factory.createShell("localhost", port(), System.getProperty("user.name"), null);
		try {
			shell.open();
			fail();
		} catch (ShellException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HostKey"));
		}
	}
}
