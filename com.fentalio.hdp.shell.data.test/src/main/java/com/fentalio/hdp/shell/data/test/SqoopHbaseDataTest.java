/*
 * Rebuilds an HBase table through the HBase shell, then has Sqoop import the ADDRESS table from
 * the sample JDBC source into it. Nothing is asserted, so the test passes as long as no shell or
 * Sqoop call throws.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHbase;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.StringReader;

import org.junit.Test;

public class SqoopHbaseDataTest extends AbstractDataTest{
	@Test
	public void sqoop_hbase() throws Exception{
		boolean sqoopEnable=getProperty("sqoop_enable","false").equals("true");
		if(!sqoopEnable){
			addSkipTest(this.getClass(),null); 
			return;
		}
		if(isWindow()){
			addSkipTest(this.getClass(),null); 
			return;
		}
		String hbaseMaster=getProperty("hbase_master");
		if(hbaseMaster==null){
			addSkipTest(this.getClass(),null); 
			return;
		}
		String jdbcUrl=getProperty("sample_jdbcUrl");
		String jdbcUser=getProperty("sample_jdbcUser");
		String jdbcPassword=getProperty("sample_jdbcPassword");
		ISqoop sqoop=getShell().createSqoop();
		IHdfs hdfs=getShell().createHdfs();
		IHbase hbase=getShell().createHbase();
		String ns=getProperty("hbase_namespace");
		String hts="address_hbase_import";
		String hcf="data";
		// With a namespace set, the table becomes ns:address_hbase_import; otherwise it is used
		// without a namespace prefix.
		if(ns!=null){
			hts=ns+":address_hbase_import";
		}
		hdfs.dfsRm(new Options(new String[]{"-r","-f"}),new String[]{this.dfsResourceDir+"/sqoop_output_hbase"});
		// The HBase shell will not drop an enabled table, so disable runs before drop. Recreating
		// the table with the single family "data" gives the import an empty target.
		StringReader input=new StringReader("disable '"+hts+"'\ndrop '"+hts+"'\n");
		hbase.hbase(null,input);
		input=new StringReader("create  '"+hts+"', '"+hcf+"'\n");
		hbase.hbase(null,input);
		SqoopImportArgs importHbaseArgs=new SqoopImportArgs();
		importHbaseArgs.setTable("ADDRESS");
		importHbaseArgs.setConnect(jdbcUrl);
		importHbaseArgs.setUsername(jdbcUser);
		importHbaseArgs.setPassword(jdbcPassword);
		importHbaseArgs.setTargetDir(this.dfsResourceDir+"/sqoop_output_hbase");
		importHbaseArgs.setHbaseTable(hts);
		importHbaseArgs.setColumnFamily(hcf);
		// Each source row's ID value becomes its HBase row key, and the columns are written into
		// the "data" family.
		importHbaseArgs.setHbaseRowKey("ID");
		sqoop.sqoopImport(null, importHbaseArgs);
	}
	
}
