/*
 * Points the Impala wrapper at the impala_address property and asserts that show databases lists
 * the impala_database property; the test skips when the address is unset.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IImpala;
import com.fentalio.hdp.shell.command.input.ImpalaArgs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class ImpalaTest extends AbstractShellTest{
	@Test
	public void impalaTest()throws Exception{
		String address = getProperty("impala_address");
		if (address == null) {
			addSkipTest(getClass(), "impalaTest");
			return;
		}
		String database=getProperty("impala_database");

		IImpala impala = getShell().createImpala();	
		
		ImpalaArgs args=new ImpalaArgs();
		args.setConnectAddress(address);
		
		StringWriter output=new StringWriter();
		impala.impalaQuery(output, args, "show databases");
		String databases=output.toString();
		System.out.println(databases);
		Assert.assertTrue(databases.contains(database));
	}	
}
