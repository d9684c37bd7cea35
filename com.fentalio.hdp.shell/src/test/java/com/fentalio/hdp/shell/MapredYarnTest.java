/*
 * Submits a MapReduce job and runs a YARN jar, then reads their state back through status, events,
 * lists, class path and classname calls.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IMapred;
import com.fentalio.hdp.shell.command.IYarn;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.MapredJobEvent;
import com.fentalio.hdp.shell.command.output.MapredJobInfo;
import com.fentalio.hdp.shell.command.output.YarnApplicationInfo;

import java.io.File;

import org.junit.Test;

public class MapredYarnTest extends ToolTestBase {
	@Test
	public void mapredJob() throws Exception {
		IMapred mapred = shell.createMapred();
		// The job id returned here is used by every later call.
		String jobId = mapred.jobSubmit(null, new Options("-libjars", "wc.jar"), file("job.xml", "<configuration/>"));
		assertEquals("SUCCEEDED", mapred.jobStatus(null, jobId));
		MapredJobEvent[] events = mapred.jobEvents(jobId, 1, 100);
		assertEquals(1, events.length);
		// substring(4) drops "job_", so job_123_0001 gives attempt_123_0001_r_000000_0.
		assertEquals("attempt_" + jobId.substring(4) + "_r_000000_0", events[0].getTaskId());
		MapredJobInfo[] jobs = mapred.jobListAll();
		assertEquals(jobId, jobs[0].getJobId());
		assertEquals("SUCCEEDED", jobs[0].getState());
		// jobList is empty, while jobListAll holds the job that has finished.
		assertEquals(0, mapred.jobList().length);
		// a job that was never submitted
		try {
			mapred.jobStatus(null, "job_0_0000");
			fail();
		} catch (ShellException e) {
			// The command's exit code of 255 reaches the caller through ShellException.
			assertEquals(255, e.getExitCode());
		}
	}

	@Test
	public void yarnApplication() throws Exception {
		IYarn yarn = shell.createYarn();
		yarn.jar(file("examples.jar", ""), null, "wordcount", "in", "out");
		// With no options the list is empty. Only the -appStates FINISHED filter returns the
		// wordcount application.
		assertEquals(0, yarn.applicationList(null).length);
		YarnApplicationInfo[] apps = yarn.applicationList(new Options("-appStates", "FINISHED"));
		assertEquals("wordcount", apps[0].getApplicationName());
		assertEquals("SUCCEEDED", yarn.applicationStatus(apps[0].getApplicationId()).getFinalState());
		// Every class path entry must exist on disk.
		for (String entry : yarn.classpath()) {
			assertTrue(entry, new File(entry).exists());
		}
		yarn.classname(new Options("-verbose"), "org.example.Tool");
		// classname writes to the shell's out stream from ToolTestBase, with the options after the
		// class name.
		assertTrue(out.toString().contains("yarn org.example.Tool -verbose"));
	}
}
