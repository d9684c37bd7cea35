/*
 * Submits and runs the scheduler workflow that PrepareTest places in the test directory, through
 * the Oozie command of the shell, then queries job status twice: as raw text into a writer and as
 * OozieJobOutputStatus entries. It is skipped through addSkipTest when oozie_url is null.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IOozie;
import com.fentalio.hdp.shell.command.input.OozieJob;
import com.fentalio.hdp.shell.command.input.OozieJobStatus;
import com.fentalio.hdp.shell.command.output.OozieJobOutputStatus;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class OozieTest extends AbstractShellTest{
	@Test
	public void oozieTest() throws Exception{
		//check required components is ready to use
		String oozieUrl=getProperty("oozie_url");
		if(oozieUrl==null){
			addSkipTest(getClass(),null);
			return;
		}
		
		String strUseProperties=getProperty("oozie_useproperties");

		String nameNode=getProperty("hadoop_defaultFS");
		String jobTracker=getProperty("hadoop_yarn_resourcemanager");

		IOozie oozie=getShell().createOozie();
		String version=oozie.version();
		System.out.println(version);
		Assert.assertNotNull(version);
		
		// useProperties defaults to true unless the reported version starts with "4.1". A set
		// oozie_useproperties overrides that, and any value other than "true" turns it off.
		boolean useProperties=!version.startsWith("4.1");
		if(strUseProperties!=null){
			useProperties="true".equals(strUseProperties);
		}

		//oozie job
		OozieJob job=new OozieJob();
		job.setRun(true);
		job.setOozie(oozieUrl);
		job.setUsingProperties(useProperties);
		job.setConfig(getTestData().getTestDir()+"/oozie/scheduler/job.properties");
		job.setProperty("shdpShellTestPath", getTestData().getDfsTestDir());
		job.setProperty("nameNode", nameNode);
		job.setProperty("jobTracker", jobTracker);
		job.setProperty("queueName", "default");
		
		StringWriter output=new StringWriter();
		oozie.job(job, output);
		System.out.println(output.toString());
		
		// Submits the same job a second time, this time taking the job id as the return value
		// instead of writing output.
		String jobId=oozie.job(job);
		System.out.println(jobId);
		
		//oozie job status
		OozieJobStatus jobStatus=new OozieJobStatus();
		jobStatus.setOozie(oozieUrl);
		
		output=new StringWriter();
		oozie.jobStatus(jobStatus, output);
		System.out.println(output.toString());
		
		OozieJobOutputStatus[] outputs=oozie.jobStatus(jobStatus);
		Assert.assertNotNull(outputs);
		Assert.assertTrue(outputs.length>0);
	}
}
