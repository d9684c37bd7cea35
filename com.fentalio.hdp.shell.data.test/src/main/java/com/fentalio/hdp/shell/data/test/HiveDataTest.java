/*
 * Loads the sample data with the Hive CLI into the configured database. It copies the employee and
 * address text files into the Hive data path and sets their permissions. It then runs table.sql
 * and load.sql with DEMO_SCHEMA and RESOURCE_PATH passed as confs. The test is skipped when
 * hive_database is unset.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.input.HiveConfs;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Test;

public class HiveDataTest extends AbstractDataTest{

	@Test
	public void hive( ) throws Exception {
		
		String database = getProperty("hive_database");
		if( database == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String hiveDataPath = getProperty("hiveDataPath", dfsResourceDir);
		
		IHive hive = getShell().createHive();
	
		IHdfs hdfs = getShell().createHdfs();
		
		StringWriter output = new StringWriter();
		HiveConfs confs = new HiveConfs();
		confs.set("DEMO_SCHEMA", database);
		confs.set("RESOURCE_PATH", hiveDataPath );
	
		hdfs.dfsMkdir( new Options(new String[]{"-p"}), new String[]{hiveDataPath + "/input-data"});
		// Earlier copies are removed with -f so that a rerun can copy the files again.
		hdfs.dfsRm(new Options(new String[]{"-f"}), new String[]{hiveDataPath + "/input-data/employee.txt"});
		hdfs.dfsRm(new Options(new String[]{"-f"}), new String[]{hiveDataPath + "/input-data/address.txt"});
		hdfs.dfsCp(null, new String[]{dfsResourceDir + "/input-data/text/employee.txt", hiveDataPath + "/input-data/employee.txt"});
		hdfs.dfsCp(null, new String[]{dfsResourceDir + "/input-data/text/address.txt",  hiveDataPath + "/input-data/address.txt"});
		
		// Mode 770 on the directory and 660 on the files give owner and group read and write
		// access and others none.
		hdfs.dfsChmod( null, "770", new String[]{hiveDataPath + "/input-data"});
		hdfs.dfsChmod( null, "660", new String[]{hiveDataPath + "/input-data/employee.txt"});
		hdfs.dfsChmod(null,  "660", new String[]{hiveDataPath + "/input-data/address.txt"});
		
	    // Both scripts share one output writer, so their text accumulates in a single buffer.
	    hive.hiveFile(output, confs, resourceDir + "/sql/table.sql");
	
	    hive.hiveFile(output, confs, resourceDir + "/sql/load.sql");
	}	
}
