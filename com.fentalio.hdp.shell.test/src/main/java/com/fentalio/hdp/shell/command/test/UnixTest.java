/*
 * Exercises the Unix wrapper against the local system. It checks that ls -l / prints something and
 * that `command -v sed` resolves to one of two standard paths. It then creates and removes a
 * per-user directory under /tmp, and checks that echo and eval expand $HOME.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class UnixTest extends AbstractShellTest {
	@Test
	public void directory() throws Exception {
		IUnix unix = this.getShell().createUnix();

		StringWriter output = new StringWriter();
		unix.ls(new Options("-l"), "/", output);
		String outputStr = output.toString();
		System.out.println(outputStr);
		Assert.assertTrue(outputStr.length() > 0);

		outputStr = unix.command(new Options("-v"), "sed");
		System.out.println(outputStr);
		// The result must equal one of the two paths exactly, so any other install location fails.
		Assert.assertTrue("/bin/sed".equals(outputStr) || "/usr/bin/sed".equals(outputStr));

		String user = System.getProperty("user.name");
		String path = "/tmp/" + user + ".test";
		// A leftover directory from an earlier run is removed first, so the mkdir -p and the later
		// rm -r, which has no -f, start from a known state.
		if (unix.test("-e", path)) {
			unix.rm(new Options("-f", "-r"), path);
		}
		unix.mkdir(new Options("-p"), path);
		unix.rm(new Options("-r"), path);
		
		String cmd = unix.command(new Options("-v"),"command");
		System.out.println(cmd);
		
		String var = unix.echo("$HOME");
		System.out.println(var);
		// The comparison is with the literal unexpanded text plus echo's trailing newline.
		Assert.assertTrue (!"$HOME\n".equals(var));
		
		var = unix.eval("echo $HOME");
		System.out.println(var);
		// Unlike the echo check, this compares against "$HOME" without a newline and also requires
		// non-empty output.
		Assert.assertTrue (var.length() >0 && !"$HOME".equals(var));
	}
}
