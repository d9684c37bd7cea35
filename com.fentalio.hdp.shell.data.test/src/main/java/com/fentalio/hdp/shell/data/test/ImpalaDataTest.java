/*
 * Refreshes Impala's metadata for database.employee and then selects from that table over the
 * configured connect address. The combined output is printed without any assertion. The test is
 * skipped when impala_address is unset.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IImpala;
import com.fentalio.hdp.shell.command.input.ImpalaArgs;

import java.io.StringWriter;

import org.junit.Test;

public class ImpalaDataTest extends AbstractDataTest{

	@Test
	public void impala( ) throws Exception {
		
		String address = getProperty("impala_address");
		if( address == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String database = getProperty( "impala_database" );
		
		IImpala impala = getShell().createImpala();
		
		ImpalaArgs impalaArgs = new ImpalaArgs();
		impalaArgs.setConnectAddress( address );
		
		StringWriter output = new StringWriter();

		// invalidate metadata makes Impala load table definitions created outside it, such as the
		// Hive tables, before the select runs.
		impala.impalaQuery(output, impalaArgs, "invalidate metadata " + database + ".employee" );
		impala.impalaQuery(output, impalaArgs, "select * from " + database + ".employee" );
		
		String str = output.toString();
		System.out.println(str);
	}
}
