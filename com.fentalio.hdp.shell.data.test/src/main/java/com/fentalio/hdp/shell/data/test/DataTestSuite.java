/*
 * Runs the data tests as one JUnit suite in the listed order. PrepareDataTest comes first and
 * uploads the test data, the service tests then use that data, and FinishDataTest comes last and
 * prints the skipped cases.
 */
package com.fentalio.hdp.shell.data.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	PrepareDataTest.class,
	HiveDataTest.class,
	Hive2DataTest.class,
	SqoopDataTest.class,
	HBaseDataTest.class,
	HiveHbaseDataTest.class,
	ImpalaDataTest.class,
	PigDataTest.class,
	SqoopHiveDataTest.class,
	SqoopHbaseDataTest.class,
	SparkDataTest.class,
	Rscript.class,
	OozieDataTest.class,
	FinishDataTest.class
})

public class DataTestSuite {   

}
