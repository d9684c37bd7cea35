/*
 * Derives every local path, DFS path and file name the shell tests use from a Unix home, a DFS
 * home, a user and a test name, all inside the constructor. The getters return these fixed values,
 * except getTestMapreduceClientJobJarFile, which joins testDir and the jar name on each call. For
 * example, unixHome "/home", user "u" and testName "t" give testDir "/home/u/t/shell_test" and
 * testFile "/home/u/t/shell_test/test.txt".
 */
package com.fentalio.hdp.shell.command.test;

import java.io.File;

public class TestData {
	private String testFileName;
	/**
	 * The path is relative to the process working directory. The constructor creates it when it
	 * does not exist.
	 */
	private File projectTestDir = new File("./target/test");
	private File projectTestFile;

	private String testDir;
	private String dfsTestDir;
	private String testFile;
	private String dfsTestFile;
	private String fileContent;
	private String testWordcountJobFile;
	private String testWordcountOutput;
	private String testMapreduceClientJobJarFileName;
	private String testHadoopSampleJarFileName;

	private String testHiveSqlFile;
	private String testHive2SqlFile;

	/**
	 * The constructor is package-private, so instances are built only within this package. The
	 * four string arguments are joined with "/", so each argument must not carry a trailing slash;
	 * otherwise the paths get doubled separators.
	 */
	TestData(String unixHome, String dfsHome, String user, String testName) {
		if (!this.projectTestDir.exists()) {
			this.projectTestDir.mkdirs();
		}
		String unixUserHome = unixHome + "/" + user;
		String dfsUserHome = dfsHome + "/" + user;

		this.testFileName = "test.txt";
		this.projectTestFile = new File(this.projectTestDir, "test.txt");

		this.testDir = unixUserHome + "/" + testName + "/shell_test";
		this.dfsTestDir = dfsUserHome + "/" + testName + "/shell_test";
		// The local and DFS test files share the name of the project file, "test.txt".
		this.testFile = this.testDir + "/" + this.projectTestFile.getName();
		this.dfsTestFile = this.dfsTestDir + "/" + this.projectTestFile.getName();
		// For user "u", the content is "It is me, u" followed by a newline.
		this.fileContent = "It is me, " + user + "\n";
		this.testWordcountJobFile = this.testDir + "/wordcountJob.xml";
		// The wordcount output sits on DFS under dfsTestDir, while the job file sits on the Unix
		// side under testDir.
		this.testWordcountOutput = this.dfsTestDir + "/wordcountOutput";
		this.testMapreduceClientJobJarFileName = "hadoop-mapreduce-client-jobclient-2.7.1.jar";
		this.testHadoopSampleJarFileName = "hadoop-mapreduce-examples-2.7.1.jar";
		this.testHiveSqlFile = this.testDir + "/testHive.sql";
		this.testHive2SqlFile = this.testDir + "/testHive2.sql";
	}

	public String getTestFileName() {
		return testFileName;
	}

	public File getProjectTestDir() {
		return projectTestDir;
	}

	public File getProjectTestFile() {
		return projectTestFile;
	}

	public String getTestDir() {
		return testDir;
	}

	public String getDfsTestDir() {
		return dfsTestDir;
	}

	public String getTestFile() {
		return testFile;
	}

	public String getDfsTestFile() {
		return dfsTestFile;
	}

	public String getFileContent() {
		return fileContent;
	}

	public String getTestWordcountJobFile() {
		return testWordcountJobFile;
	}

	public String getTestWordcountOutput() {
		return testWordcountOutput;
	}

	public String getTestMapreduceClientJobJarFile() {
		return this.testDir + "/" + this.testMapreduceClientJobJarFileName;
	}

	public String getTestMapreduceClientJobJarFileName() {
		return testMapreduceClientJobJarFileName;
	}	
	
	public String getTestHadoopSampleJarFileName() {
		return testHadoopSampleJarFileName;
	}
	
	public String getTestHiveSqlFile() {
		return testHiveSqlFile;
	}

	public String getTestHive2SqlFile() {
		return testHive2SqlFile;
	}
}
