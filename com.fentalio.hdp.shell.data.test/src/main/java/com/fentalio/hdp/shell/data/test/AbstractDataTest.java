/*
 * Builds the local and DFS directory layout that the data tests share from the user name, the test
 * name and the two home roots. The path fields stay null until getWorkingDirectory first runs
 * init.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.test.AbstractTest;

public class AbstractDataTest extends AbstractTest {

	protected static String hbase_tableName = "testtable_hbase4";
	
	protected String projectDataDir = "./data_test";
	
	protected String testDir;
	protected String dataTestDir;
	
	protected String resourceDir;
	protected String dfsDataTestDir;
	protected String dfsResourceDir;
	
	protected String getWorkingDirectory() {
		
		if( dataTestDir == null )
			init();
		return dataTestDir;
	}

	private void init() {
		
		String user = getUser();
		String testName = getTestName();
		
		// For example, user home /home, user bob and test T give testDir /home/bob/T, dataTestDir
		// /home/bob/T/data_test and resourceDir /home/bob/T/data_test/resource.
		testDir = getUserHome() + "/" + user + "/" + testName;
		dataTestDir = testDir + "/data_test";
		
		resourceDir = dataTestDir + "/resource";
		
		dfsDataTestDir = getDfsUserHome() + "/" + user + "/" + testName + "/data_test";
		dfsResourceDir = dfsDataTestDir + "/resource";
	}

}
