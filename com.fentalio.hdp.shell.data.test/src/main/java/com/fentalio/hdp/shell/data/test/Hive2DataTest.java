/*
 * Loads the sample data through Beeline. It builds the JDBC URL, adding the principal when one is
 * configured. It copies the employee and address text files from the uploaded resource tree into
 * the Hive data path under new names. It then runs table2.sql and load2.sql from the local
 * resource tree. The test is skipped when hive_jdbcUrl is unset.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.input.HiveConfs;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Test;

public class Hive2DataTest extends AbstractDataTest{

	@Test
	public void hive2( ) throws Exception {
		
		String hiveJdbcUrl = getProperty("hive_jdbcUrl");
		if( hiveJdbcUrl == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String jdbcPrincipal = getProperty("hive_jdbcPrincipal");
		if( jdbcPrincipal != null )
			hiveJdbcUrl = hiveJdbcUrl + ";principal=" + jdbcPrincipal;
		
		// hiveDataPath defaults to the DFS resource directory that PrepareDataTest fills.
		String hiveDataPath = getProperty("hiveDataPath", dfsResourceDir);
		
		IHdfs hdfs = getShell().createHdfs();
				
		IHive hive = getShell().createHive();
	
		hive.setJDBCUrl( hiveJdbcUrl );
		hive.setUserName( getUser() );
	
		StringWriter output = new StringWriter();
		HiveConfs confs = new HiveConfs();
		
		hdfs.dfsMkdir( new Options(new String[]{"-p"}), new String[]{hiveDataPath + "/input-data"});
		// Earlier copies are removed with -f so that the cp calls below do not fail on reruns,
		// because hdfs dfs -cp refuses an existing target.
		hdfs.dfsRm(new Options(new String[]{"-f"}), new String[]{hiveDataPath + "/input-data/employee2.txt"});
		hdfs.dfsRm(new Options(new String[]{"-f"}), new String[]{hiveDataPath + "/input-data/address2.txt"});
		hdfs.dfsCp( null, new String[]{dfsResourceDir + "/input-data/text/employee.txt", hiveDataPath + "/input-data/employee2.txt"});
		hdfs.dfsCp( null, new String[]{dfsResourceDir + "/input-data/text/address.txt",  hiveDataPath + "/input-data/address2.txt"});
		
        hive.beelineFile(output, confs, resourceDir + "/sql/table2.sql");

        // RESOURCE_PATH is set only after table2.sql has run, so only load2.sql receives it.
        confs.set("RESOURCE_PATH", hiveDataPath );
	
        hive.beelineFile(output, confs, resourceDir + "/sql/load2.sql");
	}
}
