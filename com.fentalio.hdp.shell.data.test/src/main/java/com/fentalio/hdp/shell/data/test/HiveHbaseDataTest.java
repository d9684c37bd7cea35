/*
 * Maps a Hive external table onto the HBase table that HBaseDataTest fills, then reads it back. It
 * uses the Hive CLI when hive_database is set and Beeline when hive_jdbcUrl is set, and runs both
 * when both are set. Each path asserts that the select output contains a sample value. The test is
 * skipped when hbase_master is unset or when neither Hive setting is present.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.command.IHive;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HiveHbaseDataTest extends AbstractDataTest{

	@Test
	public void hive_hbase( ) throws Exception {
		
		String hbaseMaster = getProperty( "hbase_master" );
		if( hbaseMaster == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		if( hbase_tableName == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String namespace = getProperty("hbase_namespace");
		
		// The qualified name follows the same namespace:table rule used when HBaseDataTest creates
		// the table.
		String qualifiedTableName = hbase_tableName;
		if( namespace != null )
			qualifiedTableName = namespace + ":" + qualifiedTableName;
		
		String database = getProperty("hive_database");
		String jdbcUrl = getProperty( "hive_jdbcUrl" );
		
		IHive hive = getShell().createHive();
		
        boolean bBeeline = false;
        
        if( jdbcUrl != null ){
    
            String jdbcPrincipal = getProperty( "hive_jdbcPrincipal" );
            if( jdbcPrincipal != null )
            	jdbcUrl = jdbcUrl + ";principal=" + jdbcPrincipal;
        	
        	hive.setJDBCUrl(jdbcUrl);
        	
        	// When the hive.* properties are unset, the user name and the password both fall back
        	// to the current user.
        	String userName = getProperty( "hive.userName", getUser() );
        	hive.setUserName(userName);
        	
        	String password = getProperty( "hive.password", getUser() );
        	hive.setPassword( password );
        	
        	bBeeline = true;
        }
        else if( database == null ){
			addSkipTest(this.getClass(), null);
			return;
        }
		
		String hive_tablename = "testtable_hive_hbase";
		
		StringWriter output = new StringWriter();
		
		// The column mapping pairs Eid with the HBase row key and the other three columns with the
		// personaldetails qualifiers written by HBaseDataTest. The table property carries the
		// namespace-qualified name.
		String statement = "create external table if not exists " + hive_tablename + "(Eid String, f_name string, s_name string, salary int)\n" +
        "STORED BY 'org.apache.hadoop.hive.hbase.HBaseStorageHandler'\n" +
        "with serdeproperties ('hbase.columns.mapping'=':key,personaldetails:fname,personaldetails:Lname,personaldetails:salary')\n" +
        "tblproperties('hbase.table.name'='" + qualifiedTableName + "');";
		System.out.println( statement );
		
		IArgument argument = getShell().createArgment();
		
		if( database != null ){
			
			// The schema is created and selected first, so the external table is created inside
			// that database.
			statement = "CREATE SCHEMA IF NOT EXISTS " + database + ";\n" +
	                "use " + database + ";\n"  + statement;
			
			hive.hiveExec( output, null, argument.escape(statement) );
		
			String str = output.toString();
			System.out.println(str);
			
			// A fresh writer keeps the select check from matching text printed by the create step.
			output = new StringWriter();
			
			statement = "use " + database + ";\n" +
			"select * from " + hive_tablename;
			System.out.println( statement );
			
			hive.hiveExec(output, null, argument.escape(statement) );
			
			str = output.toString();
			System.out.println(str);
			
			Assert.assertTrue( str.contains("Taddeo") );
		}
		
		if( bBeeline ){
			
			hive.beelineExec( output, null, argument.escape(statement) );
			
			String str = output.toString();
			System.out.println(str);
			
			// A fresh writer limits the assertion to the output of the select alone.
			output = new StringWriter();
			
			// This select has no use prefix, so it reads the table from the database that the JDBC
			// session opens on.
			statement = "select * from " + hive_tablename;
			System.out.println( statement );
			
			hive.beelineExec(output, null, statement );
			
			str = output.toString();
			System.out.println(str);
				
			Assert.assertTrue( str.contains("Taddeo") );
		}
	}
}
