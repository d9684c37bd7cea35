/*
 * Checks HCatalog in two ways: it runs "show tables" with the hcat command, and it requests the
 * WebHCat status endpoint with curl. Each test records itself as skipped when its setting is
 * missing.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHcat;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HcatTest extends AbstractShellTest {
	
	@Test
	public void hcatTest() throws Exception {
		String database = getProperty("hive_database");
		String jdbcUrl = getProperty("hive_jdbcUrl");
		// The test skips only when a JDBC URL is set but no database is. With neither one set, it
		// still runs.
		if(database == null && jdbcUrl != null){
			addSkipTest(this.getClass(), "hcatTest");
			return;
		}
		
		IUnix unix = getShell().createUnix();
		boolean hcatIsCurlWrapper = false;
		
		// Looks up hcat with the -v option. Any failure leaves the flag false, so the test goes on
		// to run hcat.
		try {
			String hcatPath = unix.command(new Options("-v"), "hcat");
			hcatIsCurlWrapper = hcatPath.contains("curl");
		} catch (Throwable e) { }
		
		if(hcatIsCurlWrapper){
			addSkipTest(this.getClass(), "hcatTest");
			return;
		}
		
		IHcat hcat = getShell().createHcat();
		StringWriter output = new StringWriter();
		hcat.hcatExec(output, null, "show tables");
		String tables = output.toString();
		System.out.println(tables);
	}
	
	@Test
	public void webhatTest() throws Exception {
		String webcatUrl = getProperty("hive_webhcatUrl");
		if(webcatUrl == null){
			addSkipTest(this.getClass(), "webhatTest");
			return;
		}
		IUnix unix = getShell().createUnix();
		String request = webcatUrl + "/status?UserName=" + getUser();
		StringWriter output = new StringWriter();
		unix.curl(new Options("-i", request), output);
		String result = output.toString();
		// Passes only if the response contains this exact JSON status text.
		Assert.assertTrue(result.contains("{\"version\":\"v1\",\"status\":\"ok\"}"));
	}

}
