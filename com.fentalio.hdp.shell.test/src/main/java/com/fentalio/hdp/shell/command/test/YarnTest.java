/*
 * Gated on the hadoop_yarn_resourcemanager property. The test checks that yarn version prints
 * output and that yarn classpath returns entries. It then runs the wordcount example jar on the
 * DFS test file into <dfsTestDir>/yarnwordcount. Next it polls for a FINISHED application, fetches
 * that application's status report, and reads the job output back through HDFS.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IYarn;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.YarnApplicationInfo;
import com.fentalio.hdp.shell.command.output.YarnApplicationReport;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class YarnTest extends AbstractShellTest {
	@Test
	public void yarn() throws Exception {
		String yarnRSMgr = getProperty("hadoop_yarn_resourcemanager");
		if(yarnRSMgr==null){
			addSkipTest(this.getClass(),null);
			return;
		}
		IHdfs hdfs = this.getShell().createHdfs();
		IYarn yarn = this.getShell().createYarn();

		StringWriter output = new StringWriter();
		yarn.version(output);
		Assert.assertTrue(output.toString().length() > 0);

		String[] classpaths = yarn.classpath();
		Assert.assertTrue(classpaths.length > 0);

		String yarnDfsInutputFile = this.getTestData().getDfsTestFile();
		String yarnDfsOutputDir = this.getTestData().getDfsTestDir() + "/yarnwordcount";

		// The output directory is removed first because a MapReduce job fails when its output
		// directory already exists.
		hdfs.dfsRm(new Options("-r", "-f"), yarnDfsOutputDir);
		yarn.jar(this.getTestData().getTestHadoopSampleJarFileName(), null, "wordcount", yarnDfsInutputFile, yarnDfsOutputDir);

		String applicationId = null;
		// Polls at most 20 times, 200 ms apart, for about 4 seconds of sleeping in total, and
		// takes the first application that the FINISHED filter returns.
		for (int i = 0; i < 20; i++) {
			YarnApplicationInfo[] appInfos = yarn.applicationList(new Options("-appStates", "FINISHED"));
			if (appInfos.length > 0) {
				applicationId = appInfos[0].getApplicationId();
				break;
			}
			Thread.sleep(200);
		}
		Assert.assertNotNull(applicationId);
		System.out.println(applicationId);

		YarnApplicationReport report = yarn.applicationStatus(applicationId);
		Assert.assertNotNull(report);
		Assert.assertNotNull(report.getApplicationId());

		output = new StringWriter();
		// The glob reads every file in the output directory in one cat.
		hdfs.dfsCat(output, null, yarnDfsOutputDir + "/*");

		String wordcountOutput = output.toString();

		// Wordcount writes each word, a tab and its count, so this expects the word "It" exactly
		// once in the input.
		Assert.assertTrue(wordcountOutput.contains("It\t1"));
	}
}
