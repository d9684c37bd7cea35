/*
 * Runs an Oozie workflow from a properties file whose variable is filled from a job property. It
 * checks that the temporary copy of the file is removed, finds the job with jobStatus, and reads
 * its -info report.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.shell.command.IOozie;
import com.fentalio.hdp.shell.command.input.OozieJob;
import com.fentalio.hdp.shell.command.input.OozieJobStatus;
import com.fentalio.hdp.shell.command.output.OozieJobOutputStatus;

import java.io.File;
import java.io.StringWriter;

import org.junit.Test;

public class OozieTest extends ToolTestBase {
	@Test
	public void runJob() throws Exception {
		IOozie oozie = shell.createOozie();
		OozieJob job = new OozieJob();
		job.setOozie("http://localhost:11000/oozie");
		job.setRun(true);
		// the properties go with the job file, in a copy on the host that the job removes
		job.setUsingProperties(false);
		job.setProperty("nameNode", "hdfs://localhost:8020");
		// ${nameNode} in the file takes the value set by setProperty, as the App Path check below
		// confirms.
		job.setConfig(file("job.properties", "oozie.wf.application.path=${nameNode}/apps/scheduler\n"));
		// Takes a snapshot of the r_oozie_job names in /tmp before the run. The same list
		// afterwards shows that the job's copy was removed.
		String[] copies = new File("/tmp").list((dir, name) -> name.startsWith("r_oozie_job"));
		String jobId = oozie.job(job);
		assertArrayEquals(copies, new File("/tmp").list((dir, name) -> name.startsWith("r_oozie_job")));

		OozieJobStatus status = new OozieJobStatus();
		status.setOozie("http://localhost:11000/oozie");
		status.setLocaltime("true");
		OozieJobOutputStatus[] jobs = oozie.jobStatus(status);
		// The first row returned is the job just run.
		assertEquals(jobId, jobs[0].getJobId());
		assertEquals("scheduler", jobs[0].appName());
		assertEquals("SUCCEEDED", jobs[0].getStatus());

		OozieJob info = new OozieJob();
		info.setOozie("http://localhost:11000/oozie");
		info.setInfo(jobId);
		StringWriter output = new StringWriter();
		// With a writer, the -info report is printed there, with labels padded to one column.
		oozie.job(info, output);
		assertTrue(output.toString().contains("App Path      : hdfs://localhost:8020/apps/scheduler\n"));
		assertTrue(output.toString().contains("Status        : SUCCEEDED\n"));
	}
}
