/*
 * Checks that the HTTP endpoint named by the solr_url property answers with status 200, by running
 * curl -i through the shell's Unix wrapper. The test records a skip and returns when the property
 * is unset or when curl cannot be found on the target system.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class SolrTest extends AbstractShellTest {
	@Test
	public void solrTest() throws Exception {
		String solrUrl = getProperty("solr_url");
		if (solrUrl == null) {
			addSkipTest(this.getClass(), null);
			return;
		}
		IUnix unix = this.getShell().createUnix();

		boolean hasCurl = false;
		try {
			// `command -v curl` prints the resolved path, and any output containing "curl" counts
			// as curl being present; an exception leaves hasCurl false.
			String curlPath = unix.command(new Options("-v"), "curl");
			hasCurl = curlPath.contains("curl");
		} catch (Exception e) {
			// curl is not available; the test is skipped below
		}
		if (!hasCurl) {
			addSkipTest(this.getClass(), null);
			return;
		}

		StringWriter output = new StringWriter();

		unix.curl(new Options("-i", solrUrl), output);
		String result = output.toString();
		// -i puts the response headers in the output so the status line can be matched; only an
		// HTTP/1.1 status line satisfies this check.
		Assert.assertTrue(result.contains("HTTP/1.1 200 OK"));
	}
}
