/*
 * Runs Hive through the shell. hiveTest uses the hive CLI, checks that show databases lists the
 * hive_database property, and then runs a SQL file. beelineTest runs a SQL file through beeline
 * over JDBC. Each test skips when its own property is unset.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.input.HiveConfs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HiveTest extends AbstractShellTest{
	
	@Test
	public void hiveTest() throws Exception {
		String database = getProperty("hive_database");
		if (database == null) {
			addSkipTest(getClass(), "hiveTest");
			return;
		}

		IHive hive = getShell().createHive();
		StringWriter output=new StringWriter();
		hive.hiveExec(output,null, "show databases");
		String databases=output.toString();
		System.out.println(databases);
		Assert.assertTrue(databases.contains(database));
		
		String hiveTestSql=getTestData().getTestHiveSqlFile();
		output=new StringWriter();
		HiveConfs confs=new HiveConfs();
		// The SQL file receives the database name as the DATABASE variable.
		confs.set("DATABASE", database);  
		hive.hiveFile(output, confs, hiveTestSql);
		System.out.println(output.toString());
		
	}
	
	@Test
	public void beelineTest() throws Exception {
		String jdbcUrl = getProperty("hive_jdbcUrl");
		if (jdbcUrl == null) {
			addSkipTest(getClass(), "beelineTest");
			return;
		}

		String jdbcPrincipal = getProperty("hive_jdbcPrincipal");
		// A configured principal is appended to the JDBC URL as a principal parameter.
		if (jdbcPrincipal != null) {
			jdbcUrl = jdbcUrl + ";principal=" + jdbcPrincipal;
		}
		IHive hive = getShell().createHive();
		hive.setJDBCUrl(jdbcUrl);
		// User name and password both fall back to the current user name when their properties are
		// unset.
		String userName = getProperty("hive.userName",getUser());
		hive.setUserName(userName);
		String password = getProperty("hive.password",getUser());
		hive.setPassword(password);
		
		String hiveTest2Sql=getTestData().getTestHive2SqlFile();
		StringWriter output=new StringWriter();
		HiveConfs confs=new HiveConfs();
		// The beeline output is only printed, so the test passes as long as the call returns
		// without an exception.
		hive.beelineFile(output,confs,hiveTest2Sql);		
		System.out.println(output.toString());
	}
}
