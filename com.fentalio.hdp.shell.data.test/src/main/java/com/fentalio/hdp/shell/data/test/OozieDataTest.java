/*
 * Submits a series of Oozie workflows against the uploaded resource tree and waits for them to
 * finish. A single OozieJob object is reused: each submission points it at a different
 * job.properties file, and properties set for earlier jobs stay set for later ones. The Hive,
 * Hive2 and Hive2-HBase workflows are submitted only when their settings exist; otherwise they are
 * recorded as skipped. The submitted ids are then polled in the status list until none is still
 * running, and the test asserts that each one ended SUCCEEDED.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IOozie;
import com.fentalio.hdp.shell.command.input.OozieJob;
import com.fentalio.hdp.shell.command.input.OozieJobStatus;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.OozieJobOutputStatus;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

public class OozieDataTest extends AbstractDataTest{

	@Test
	public void oozie( ) throws Exception {
		
		String oozieUrl = getProperty("oozie_url");
		if( oozieUrl == null ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String nameNode = getProperty("hadoop_defaultFS");
		
		String jobTracker = getProperty("hadoop_yarn_resourcemanager");
		
		String sampleJdbcUrl = getProperty("sample_jdbcUrl");
		String sampleJdbcUser = getProperty("sample_jdbcUser");
		
		String hive2JdbcURL = getProperty("hive_jdbcUrl");
		String hive2JdbcPrincipal = getProperty("hive_jdbcPrincipal");
		
		String hiveDataPath = getProperty("hiveDataPath", dfsResourceDir);
		
		String database = getProperty( "hive_database" );
		
		IOozie oozie = getShell().createOozie();
		
		// Holds the ids of the jobs submitted here, because the status list can also hold jobs
		// this test did not start.
		HashSet<String> jobList = new HashSet<String>();
		
		OozieJob job = new OozieJob();
		job.setRun( true );
		job.setOozie( oozieUrl );
		
        // These base properties are shared by every workflow submitted below.
        job.setProperty("nameNode", nameNode);
        job.setProperty("jobTracker", jobTracker );
        job.setProperty("queueName", "default");		
        job.setProperty("resourcePath", dfsResourceDir );
		
		String jobId;
		
		job.setConfig( resourceDir + "/workflow/scheduler/job.properties" );
        
		jobId = oozie.job(job);
		System.out.println( jobId );
		jobList.add( jobId );
			
		job.setConfig( resourceDir + "/workflow/mapreduce/job.properties" );
		
		jobId = oozie.job(job);
		System.out.println( jobId );
		jobList.add( jobId );
		
		// The sqoop workflow and all later ones carry these JDBC settings, including a password
		// file in the uploaded DFS resource tree.
		job.setProperty("sampleJdbcUrl", sampleJdbcUrl);
		job.setProperty("sampleJdbcUser", sampleJdbcUser);
		job.setProperty("sampleJdbcPasswdFile", dfsResourceDir + "/demo.passwd");
		
		job.setConfig( resourceDir + "/workflow/sqoop/job.properties" );
		
		jobId = oozie.job(job);
		System.out.println( jobId );
		jobList.add( jobId );
		
		if( database != null ){
			
			job.setProperty( "DB_SCHEMA", database );
            
            String hiveWorkflow = resourceDir + "/workflow/hive/job.properties";
            
            String hive_metastoreUri = getProperty( "hive_metastoreUris" );
            String hive_metastorePrincipal = getProperty( "hive_metastorePrincipal" );
            
            // Both metastore settings are needed to switch to the hive_hcat workflow, which also
            // receives the HCatalog URI and principal. With either one missing, the plain hive
            // workflow runs.
            if( hive_metastoreUri != null && 
            	hive_metastorePrincipal != null ){
            	
            	System.out.println( "hive_hcat" );
            	
            	hiveWorkflow = resourceDir + "/workflow/hive_hcat/job.properties";
            	
            	job.setProperty("hcatMetastoreUri", hive_metastoreUri );
				job.setProperty("hcatMetastorePrincipal", hive_metastorePrincipal );
			}
            
            job.setConfig( hiveWorkflow );
			
			jobId = oozie.job(job);
			System.out.println( jobId );
			jobList.add( jobId );
		}
		else
			addSkipTest(this.getClass(), "hive");
		
		if( hive2JdbcURL != null  ){
			
			IHdfs hdfs = getShell().createHdfs();
			
			hdfs.dfsRm(new Options(new String[]{"-f"}), new String[]{hiveDataPath + "/input-data/employee.txt"});
			// When input-data exists as a directory, the copy lands inside it and keeps the name
			// employee.txt, which the -f removal just cleared.
			hdfs.dfsCp(null, new String[]{dfsResourceDir + "/input-data/text/employee.txt", hiveDataPath + "/input-data"});
			
			String hive2Workflow = resourceDir + "/workflow/hive2/job.properties";
			job.setProperty("hive2JdbcURL", hive2JdbcURL );
			// Setting a principal selects the _cred variant of the workflow.
			if( hive2JdbcPrincipal != null ){
				
				job.setProperty("hive2JdbcPrincipal", hive2JdbcPrincipal );
				hive2Workflow = resourceDir + "/workflow/hive2_cred/job.properties";
			}
		
			job.setProperty("hiveDataPath", hiveDataPath );
			
			job.setConfig( hive2Workflow );
			
			jobId = oozie.job(job);
			System.out.println( jobId );
			jobList.add( jobId );
		
		}
		else
			addSkipTest(this.getClass(), "hiv2");
		
		
		// hivehbase is recorded as skipped on every run, and no workflow by that name is
		// submitted.
		addSkipTest(this.getClass(), "hivehbase");
		
		// The same URL and principal rules as the hive2 block apply here, using the hive2hbase
		// workflows.
		if( hive2JdbcURL != null  ){
			
			String hive2Workflow = resourceDir + "/workflow/hive2hbase/job.properties";
            job.setProperty("hive2JdbcURL", hive2JdbcURL );
			if( hive2JdbcPrincipal != null ){
				
				job.setProperty("hive2JdbcPrincipal", hive2JdbcPrincipal );
				hive2Workflow = resourceDir + "/workflow/hive2hbase_cred/job.properties";
			}
			
			job.setConfig( hive2Workflow );

			jobId = oozie.job(job);
			System.out.println( jobId );
			jobList.add( jobId );
		}
		else
			addSkipTest(this.getClass(), "hive2hbase");
	
		OozieJobStatus jobStatus = new OozieJobStatus();
		jobStatus.setOozie( oozieUrl );

		
		OozieJobOutputStatus[] outputStatus = null;
		
		// poll up to 10 times, one minute apart, until all submitted jobs have ended
		for( int i = 0; i < 10; i++ ){
			
			// Each pass fetches the full status list. A submitted job counts as still running
			// while its ended field is "-".
			outputStatus = oozie.jobStatus( jobStatus );
			System.out.println( outputStatus.length );
			
			boolean bDone = true;
			
			for( OozieJobOutputStatus status : outputStatus ){
				
				jobId = status.getJobId();
				
				if( ! jobList.contains( jobId ) ) continue;

				String ended = status.getEnded();
				if( "-".equals(ended) ) bDone = false;
			}
			
			if( bDone ) break;
			
			// Any pass that still finds a running job sleeps 60 s, so the wait lasts at most about
			// ten minutes. After the last pass, outputStatus holds the final list even if jobs are
			// still running.
			Thread.sleep( 60000 );
		}
		
		Assert.assertNotNull( outputStatus );
		
		boolean bOK = true;
		
		for( OozieJobOutputStatus status : outputStatus ){
			
			jobId = status.getJobId();
			
			// Jobs that this test did not submit are left out of the verdict.
			if( ! jobList.contains( jobId ) ) continue;
			
			System.out.println( status.getJobId() + " " + status.appName() + " " + status.getStatus() );
			
			// Any status other than SUCCEEDED, including one still running after the wait, fails
			// the test once every job has been printed.
			if( ! "SUCCEEDED".equals( status.getStatus() ) )
				bOK = false;
		}
		
		Assert.assertTrue( bOK );
	}
}
