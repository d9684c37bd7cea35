/*
 * Sends the ZooKeeper four-letter command "ruok" through nc to the host and port in
 * zookeeper_address. It passes only on the exact reply "imok" followed by a newline. On Windows
 * the test additionally requires cygwin_nc to be "true", and it skips when either property is
 * missing.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IUnix;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class ZookeeperTest extends AbstractShellTest {
	@Test
	public void directory() throws Exception {
		if (this.isWindow()) {
			boolean bNc = getProperty("cygwin_nc", "false").equals("true");
			if (!bNc) {
				addSkipTest(this.getClass(), null);
				return;
			}
		}
		String addr = getProperty("zookeeper_address");
		if (addr == null) {
			addSkipTest(this.getClass(), null);
			return;
		}
		// The address must be host:port. For example, "zk1:2181" gives host "zk1" and port "2181",
		// while an address without a colon makes strs[1] throw ArrayIndexOutOfBoundsException.
		String[] strs = addr.split(":");
		String host = strs[0];
		String port = strs[1];

		IUnix unix = this.getShell().createUnix();
		StringReader rd = new StringReader("ruok");
		StringWriter wrt = new StringWriter();

		// A non-numeric port makes Integer.parseInt throw NumberFormatException.
		unix.nc(host, Integer.parseInt(port), null, rd, wrt);
		String response = wrt.toString();
		System.out.println(response);

		Assert.assertEquals("imok\n", response);
	}

}
