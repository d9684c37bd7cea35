/*
 * Drives the MapReduce commands of the shell against a live cluster, using the files PrepareTest
 * puts in the local and HDFS test directories. mapred checks classpath, distcp, archive, queue
 * ACLs and job listing. mapredJob submits the wordcount job several times: it polls the first run
 * to completion and reads a counter and events, then fails or kills running reduce attempts of
 * later runs. Before each submit the fixed output directory is removed with rm -r -f, because a
 * MapReduce job refuses to write into an existing output directory.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IMapred;
import com.fentalio.hdp.shell.command.IRemote;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.MapredJobEvent;
import com.fentalio.hdp.shell.command.output.MapredJobInfo;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class MapredTest extends AbstractShellTest{
	@Test
	public void mapred()  throws Exception{
		//check required components is ready to use
		String yarnRSMgr=getProperty("hadoop_yarn_resourcemanager");
		if(yarnRSMgr==null){
			addSkipTest(getClass(),"mapred");
			return;
		}
		
		IHdfs hdfs=getShell().createHdfs();
		IMapred mapred=getShell().createMapred();
		
		
		String[] classpaths=mapred.classpath();
		Assert.assertTrue(classpaths.length>0);
		
		String dfsTestDir=getTestData().getDfsTestDir();
		String dfsDistcpDir=dfsTestDir+"/distcp";
		// Removing the distcp target first means the -d test below reflects this run's copy.
		hdfs.dfsRm(new Options("-f","-r"), new String[]{dfsDistcpDir});		
		
		//distcp
		mapred.distcp(dfsTestDir, dfsDistcpDir);
		Assert.assertTrue(hdfs.dfsTest(new Options("-d"), dfsDistcpDir));
				
		//archive
		String testFileName=getTestData().getTestFileName();
		String archiveDir=dfsTestDir+"/archiveTest";
		String archiveFile=archiveDir+"/mapredTest.har";
		// Clears any mapredTest.har left by an earlier run before archiving again.
		hdfs.dfsRm(new Options("-f","-r"), new String[]{archiveFile});
		mapred.archive("mapredTest.har", dfsTestDir, null, new String[]{testFileName,archiveDir});
		
		StringWriter output=new StringWriter();
		mapred.queue(output, new Options("-showacls"));
		String strOutput=output.toString();
		// -showacls lists queue permissions for the calling user, so the output must name
		// getUser().
		Assert.assertTrue(strOutput.contains(getUser()));
		
		//job tests
		output=new StringWriter();
		mapred.job(output, new Options("-list"));
		
	}
	
	@Test
	public void mapredJob() throws Exception{
		//check required components is ready to use
		String yarnRSMgr=getProperty("hadoop_yarn_resourcemanager");
		if(yarnRSMgr==null){
			addSkipTest(getClass(),"mapredJob");
			return;
		}
		String defaultFs=getProperty("hadoop_defaultFS");
		if(defaultFs==null){
			addSkipTest(getClass(),"mapredJob");
			return;
		}

		IHdfs hdfs=getShell().createHdfs();
		IMapred mapred=getShell().createMapred();
		IRemote remote=getShell().createRemote();
		
		//libjars
		String remoteJarPath=remote.getCanonicalRemotePathUri(getTestData().getTestMapreduceClientJobJarFile());
		String remoteJobPath=remote.getCanonicalRemotePathUri(getTestData().getTestWordcountJobFile());
		
		
		//job submit and counter
		//delete word count
		hdfs.dfsRm(new Options("-r","-f"), new String[]{getTestData().getTestWordcountOutput()});
		StringWriter output=new StringWriter();
		// jobSubmit returns the new job id that every later call on this job uses; -libjars sends
		// the client job jar along with the job.
		String jobId=mapred.jobSubmit(output,new Options("-libjars",remoteJarPath),remoteJobPath);
		Assert.assertTrue(jobId.length()>0);
		mapred.jobSetPriority(jobId, "HIGH");

		output=new StringWriter();
		String status=mapred.jobStatus(output, jobId);
		// Polls every 2 seconds while the job is in PREP or RUNNING. Any other state ends the
		// loop, and only SUCCEEDED passes the assertion. The loop has no iteration limit, so the
		// test waits as long as the job stays in those two states.
		while("RUNNING".equals(status) || "PREP".equals(status)){
			Thread.sleep(2000);
			status=mapred.jobStatus(output, jobId);
		}
		Assert.assertEquals("SUCCEEDED", status);
		
		//job counter
		IArgument argument=shell.createArgment();
		// The group name contains '$', so it is passed through argument.escape before it reaches
		// the shell command line.
		int counter=mapred.jobCounter(jobId, argument.escape("org.apache.hadoop.mapred.Task$Counter"), "MAP_INPUT_RECORDS");
		Assert.assertTrue(counter>0);
				
		//job event
		MapredJobEvent[] events=mapred.jobEvents(jobId, 0, 100);
		Assert.assertTrue(events.length>0);
		Assert.assertEquals("SUCCEEDED", events[0].getState());
		
		//job list attempts id 
		hdfs.dfsRm(new Options("-r","-f"), new String[]{getTestData().getTestWordcountOutput()});
		output=new StringWriter();
		jobId=mapred.jobSubmit(output,new Options("-libjars",remoteJarPath),remoteJobPath);
		Assert.assertNotNull(jobId);
		String attemptId=null;
		// Tries up to 20 times, 50 ms apart. Each time a running REDUCE attempt appears, the first
		// one is failed. Once an attempt has been failed and none is running any more, the loop
		// breaks early.
		for(int i=0;i<20;i++){
			
			String[] attemptIds=mapred.jobListAttemptIds(jobId, "REDUCE", "running");
			if(attemptIds.length>0){
				attemptId=attemptIds[0];
				Assert.assertNotNull(attemptId);
				mapred.jobFailTask(attemptId);
			}else{
				if(attemptId!=null){
					break;
				}
			}
			Thread.sleep(50);
		}
		
		//job list-active-trackers
		String[] activeTrackers=mapred.jobListActiveTrackers();
		Assert.assertTrue(activeTrackers.length>0);
		
		//job list-blacklisted-trackers
		String[] backListedTrackers=mapred.jobListBackListedTrackers();
		Assert.assertTrue(backListedTrackers.length==0);
		
		//job list and list all
		MapredJobInfo[] infos=mapred.jobListAll();
		Assert.assertTrue(infos.length>0);
		
		//job fail task
		hdfs.dfsRm(new Options("-r","-f"), new String[]{getTestData().getTestWordcountOutput()});
		output=new StringWriter();
		jobId=mapred.jobSubmit(output,new Options("-libjars",remoteJarPath),remoteJobPath);
		Assert.assertTrue(jobId.length()>0);
		Assert.assertNotNull(jobId);
		attemptId=null;
		for(int i=0;i<20;i++){
			
			String[] attemptIds=mapred.jobListAttemptIds(jobId, "REDUCE", "running");
			if(attemptIds.length>0){
				attemptId=attemptIds[0];
				Assert.assertNotNull(attemptId);
				mapred.jobFailTask(attemptId);
			}else{
				if(attemptId!=null){
					break;
				}
			}
			Thread.sleep(50);
		}
		
		//job kill
		hdfs.dfsRm(new Options("-r","-f"), new String[]{getTestData().getTestWordcountOutput()});
		output=new StringWriter();
		jobId=mapred.jobSubmit(output,new Options("-libjars",remoteJarPath),remoteJobPath);
		Assert.assertTrue(jobId.length()>0);
		Assert.assertNotNull(jobId);
		attemptId=null;
		// Here the first running REDUCE attempt found is killed and the loop ends at once; if none
		// shows up within 20 tries, nothing is killed.
		for(int i=0;i<20;i++){
			
			String[] attemptIds=mapred.jobListAttemptIds(jobId, "REDUCE", "running");
			if(attemptIds.length>0){
				attemptId=attemptIds[0];
				Assert.assertNotNull(attemptId);
				mapred.jobKillTask(attemptId);
				break;
			}
			Thread.sleep(50);
		}
	}
}
