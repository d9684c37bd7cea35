/*
 * Checks the HBase shell path by feeding shell commands through a StringReader and checking the
 * captured StringWriter text for ERROR after each step. It lists tables, within the configured
 * namespace when one is set. When the sample table name is absent from that listing, it creates
 * and fills the table. It then scans the table and expects a value written by the put block. The
 * test is skipped when hbase_master is unset.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHbase;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HBaseDataTest extends AbstractDataTest{

	@Test
	public void hbase( ) throws Exception {
		
		String hbaseMaster = getProperty( "hbase_master" );
		if( hbaseMaster == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String namespace = getProperty("hbase_namespace");
		IHbase hbase = getShell().createHbase();
		StringWriter output;
		StringReader input;
		
		// With no namespace, list shows every table; otherwise only the tables of that namespace
		// are listed.
		if( namespace == null ){
			
			output = new StringWriter();
			input = new StringReader("list");
		}
		else{
			
			output = new StringWriter();
			input = new StringReader("list_namespace_tables '" + namespace + "'");
		}
		
		hbase.hbase(output, input);
		
		String result = output.toString();
		System.out.println( result );
		Assert.assertTrue( ! result.contains("ERROR") );
		
		// HBase addresses a table inside a namespace as namespace:table, for example
		// ns1:testtable_hbase4.
		String qualifiedTableName = hbase_tableName;
		if( namespace != null )
			qualifiedTableName = namespace + ":" + qualifiedTableName;
		
		// The bare name is matched anywhere in the listing text, so any listed name that contains
		// it also skips the create-and-put block.
		if( ! result.contains( hbase_tableName ) ){
			
			// One shell command per line: create the table with two column families, then put the
			// cells of rows eid01 and eid02.
			StringBuilder buf = new StringBuilder();
            
            buf.append( "create '" + qualifiedTableName + "','personaldetails','deptdetails'\n" );           
            buf.append( "put '" + qualifiedTableName + "','eid01','personaldetails:fname','Taddeo'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid01','personaldetails:Lname','R'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid01','personaldetails:salary','10000'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid01','deptdetails:name','R&D'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid01','deptdetails:location','Banglore'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid02','personaldetails:fname','Marlen'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid02','personaldetails:Lname','Ostrow'\n" );
            buf.append( "put '" + qualifiedTableName + "','eid02','personaldetails:salary','100000'\n" );

            input = new StringReader( buf.toString());
            output = new StringWriter();

            hbase.hbase(output, input);
            result = output.toString();
    		System.out.println( result );
    		Assert.assertTrue( ! result.contains("ERROR") );
		}
		
		// The scan runs whether or not the table was just created, so a rerun checks the rows left
		// by an earlier run.
		input = new StringReader("scan '" + qualifiedTableName + "'");
		output = new StringWriter();
		
		hbase.hbase(output, input);
		result = output.toString();
		System.out.println( result );	
		Assert.assertTrue( ! result.contains("ERROR") );
		Assert.assertTrue( result.contains("Taddeo") );
	}
}
