/*
 * Round-trips the ADDRESS table through Hive with Sqoop. It imports the JDBC table into a Hive
 * table, then exports that table through HCatalog into ADDRESS2 in the same JDBC source. Before
 * each direction it generates a record-class jar, which the next Sqoop call loads through libjars.
 * Hive statements go through beeline when hive_jdbcUrl is set and through the Hive CLI otherwise.
 * Nothing is asserted, so the test passes when every call completes without throwing.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCodeGenArgs;
import com.fentalio.hdp.shell.command.input.SqoopExportArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import org.junit.Test;

public class SqoopHiveDataTest extends AbstractDataTest{
	@Test
	public void sqoop_hive() throws Exception{
		boolean sqoopEnable=getProperty("sqoop_enable","false").equals("true");
		if(!sqoopEnable){
			addSkipTest(this.getClass(),null); 
			return;
		}
		String database=getProperty("hive_database");
		if(database==null){
			addSkipTest(this.getClass(),null); 
			return;
		}
		IHive hive=getShell().createHive();
		String hiveJdbcUrl=getProperty("hive_jdbcUrl");
		// Setting a JDBC URL switches the drop below to beeline; a configured principal is
		// appended to the URL as a ;principal= parameter.
		if(hiveJdbcUrl!=null){
			String jdbcPrincipal=getProperty("hive_jdbcPrincipal");		
			if(jdbcPrincipal!=null){
				hiveJdbcUrl+=";principal="+jdbcPrincipal;
			}
			hive.setJDBCUrl(hiveJdbcUrl);
			hive.setUserName(this.getUser());
		}
		String jdbcUrl=getProperty("sample_jdbcUrl");
		String jdbcUser=getProperty("sample_jdbcUser");
		String jdbcPassword=getProperty("sample_jdbcPassword");
		ISqoop sqoop=getShell().createSqoop();
		IHdfs hdfs=getShell().createHdfs();
		IUnix unix=getShell().createUnix();
		// mkdir -p accepts an existing directory and rm -f accepts a missing jar, so reruns
		// regenerate the jar instead of failing on leftovers.
		unix.mkdir(new Options(new String[]{"-p"}),new String[]{this.resourceDir+"/lib_hive"});
		unix.rm(new Options(new String[]{"-r","-f"}),new String[]{this.resourceDir+"/lib_hive/ADDRESS.jar"});
		hdfs.dfsRm(new Options(new String[]{"-r","-f"}),new String[]{this.dfsResourceDir+"/sqoop_output_hive"});
		// The CLI path selects the database with a use statement. The beeline path sends the drop
		// alone, so the table resolves in the connection's current database.
		if(hiveJdbcUrl==null){
			hive.hiveExec(null,null,"use "+database+";drop table if exists address_hive_import");
		}else{
			hive.beelineExec(null,null,"drop table if exists address_hive_import");
		}
		SqoopCodeGenArgs codegenHiveArgs=new SqoopCodeGenArgs();
		codegenHiveArgs.setConnect(jdbcUrl);
		codegenHiveArgs.setUsername(jdbcUser);
		codegenHiveArgs.setPassword(jdbcPassword);
		codegenHiveArgs.setTable("ADDRESS");
		codegenHiveArgs.setClassName("ADDRESS");
		codegenHiveArgs.setBindir(this.resourceDir+"/lib_hive");
		codegenHiveArgs.setHiveImport(true);
		// Code generation carries the Hive options with table creation on. The import below turns
		// creation off and qualifies the table with its database, as in mydb.address_hive_import.
		codegenHiveArgs.setCreateHiveTable(true);
		codegenHiveArgs.setHiveTable("address_hive_import");
		sqoop.sqoopCodeGen(null, codegenHiveArgs);
		SqoopImportArgs importHiveArgs=new SqoopImportArgs();
		importHiveArgs.setTable("ADDRESS");
		importHiveArgs.setConnect(jdbcUrl);
		importHiveArgs.setUsername(jdbcUser);
		importHiveArgs.setPassword(jdbcPassword);
		importHiveArgs.setLibjars(this.resourceDir+"/lib_hive/ADDRESS.jar");
		importHiveArgs.setTargetDir(this.dfsResourceDir+"/sqoop_output_hive");
		importHiveArgs.setHiveImport(true);
		importHiveArgs.setCreateHiveTable(false);
		importHiveArgs.setHiveTable(database+".address_hive_import");
		sqoop.sqoopImport(null, importHiveArgs);
		
		unix.mkdir(new Options(new String[]{"-p"}),new String[]{this.resourceDir+"/lib_export"});
		unix.rm(new Options(new String[]{"-r","-f"}),new String[]{this.resourceDir+"/lib_export/ADDRESS2.jar"});
		SqoopCodeGenArgs codegenExportArgs=new SqoopCodeGenArgs();
		codegenExportArgs.setConnect(jdbcUrl);
		codegenExportArgs.setUsername(jdbcUser);
		codegenExportArgs.setPassword(jdbcPassword);
		codegenExportArgs.setTable("ADDRESS2");
		codegenExportArgs.setClassName("ADDRESS2");
		codegenExportArgs.setBindir(this.resourceDir+"/lib_export");
		// The export class for ADDRESS2 names address_hive_import as its HCatalog table, the same
		// table the export below reads from the configured HCatalog database.
		codegenExportArgs.setHcatalogTable("address_hive_import");
		sqoop.sqoopCodeGen(null, codegenExportArgs);
		
		SqoopExportArgs exportArgs=new SqoopExportArgs();
		exportArgs.setTable("ADDRESS2");
		exportArgs.setConnect(jdbcUrl);
		exportArgs.setUsername(jdbcUser);
		exportArgs.setPassword(jdbcPassword);
		exportArgs.setLibjars(this.resourceDir+"/lib_export/ADDRESS2.jar");
		exportArgs.setHcatalogDatabase(database);
		exportArgs.setHcatalogTable("address_hive_import");
		sqoop.sqoopExport(null, exportArgs);
	}
}
