/*
 * Sends scripts to the HBase shell through a reader and checks the captured output. First it
 * checks that the version output contains "Version". Then it checks that a create, put, scan,
 * delete, scan, disable and drop sequence prints no ERROR. The test is skipped when hbase_master
 * is unset.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHbase;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HbaseTest extends AbstractShellTest {

	@Test
	public void hbaseTest() throws Exception {
		String hbaseMaster = getProperty("hbase_master");
		if(hbaseMaster == null){
			this.addSkipTest(this.getClass(), null);
			return;
		}
		String namespace = getProperty("hbase_namespace");
		
		IHbase hbase = getShell().createHbase();
		//hbase version
		StringReader input = new StringReader("version");
		StringWriter output = new StringWriter();
		hbase.hbase(output, input);
		String result = output.toString();
		System.out.println(result);
		Assert.assertTrue(result.contains("Version"));
		
		//hbase table operations
		String tableName = "testtable" + System.currentTimeMillis();
		// Without a namespace, the name ends in the current millisecond clock, so each run gets a
		// new table. With namespace ns, the name is always ns:testtable.
		if(namespace != null){
			tableName = namespace + ":testtable";
		}
		StringBuilder buf = new StringBuilder();
		buf.append("create '"+ tableName +"', 'colfam1'\n");
		buf.append("put '"+ tableName +"', 'myrow-1', 'colfam1:q1', 'value-1'\n");
		buf.append("put '"+ tableName +"', 'myrow-2', 'colfam1:q2', 'value-2'\n");
		buf.append("put '"+ tableName +"', 'myrow-2', 'colfam1:q3', 'value-3'\n");
		buf.append("scan '"+ tableName +"'\n");
		buf.append("delete '"+ tableName +"', 'myrow-2', 'colfam1:q2'\n");
		buf.append("scan '"+ tableName +"'\n");
		// HBase only drops a disabled table, so disable must come before drop for the script to
		// remove the table.
		buf.append("disable '"+ tableName +"'\n");	
		buf.append("drop '"+ tableName +"'\n");
				
		input = new StringReader(buf.toString());
		output = new StringWriter();
		System.out.println(buf.toString());
		hbase.hbase(output, input);
		output.close();
		result = output.toString();
		System.out.println(result);
		Assert.assertTrue(!result.contains("ERROR"));
	}
}
