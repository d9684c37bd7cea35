/*
 * Runs the shell tests in the listed order with JUnit's Suite runner. PrepareTest builds the
 * fixtures that the command tests after it rely on, and FinishTest runs last, so reordering can
 * break those dependencies.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.test.output.FileInfoTest;
import com.fentalio.hdp.shell.command.test.output.MapredJobInfoTest;
import com.fentalio.hdp.shell.core.test.ShellTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	ShellTest.class,
	
	//clear environment
	PrepareTest.class,
	
	//output test
	FileInfoTest.class,
	MapredJobInfoTest.class,
	
	//test shell command
	UnixTest.class,
	RemoteTest.class,
	HadoopTest.class,
	HdfsTest.class,
	HdfsDfsTest.class,
	MapredTest.class,
	YarnTest.class,
	ZookeeperTest.class,
	KafkaTest.class,
	SolrTest.class,
	AccumuloTest.class,
	HiveTest.class,
	HcatTest.class,
	SqoopTest.class,
	HbaseTest.class,
	ImpalaTest.class,
	SparkTest.class,
	OozieTest.class,
	FinishTest.class,
})
public class ShellTestSuite {}
