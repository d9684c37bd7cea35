/*
 * Builds the local, remote and HDFS fixtures that later tests such as MapredTest and OozieTest
 * use, so it runs before them. It writes the test file, copies the HSQLDB jar and the Oozie
 * scheduler resources into the project test directory, and empties and recreates the HDFS test
 * directory. It then pushes files to the remote test directory and on into HDFS, generates the
 * wordcount job file and the Hive inputs, and sets replication to 1. copyFile and saveFile stream
 * bytes in 4096-byte chunks from a file or a classpath resource.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IRemote;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;

import org.hsqldb.Server;
import org.junit.Assert;
import org.junit.Test;

public class PrepareTest extends AbstractShellTest{
	@Test
	public void prepare() throws Exception{
		IUnix unix=getShell().createUnix();
		IRemote remote=getShell().createRemote();
		IHdfs hdfs=getShell().createHdfs();
		
		File projectTestDir=getTestData().getProjectTestDir();
		
		//copy hsqldb jar
		String hsqldbJarPath=Server.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath(); 
		// The jar path comes from the code source of org.hsqldb.Server, so whichever HSQLDB jar is
		// on the test classpath is the one copied.
		File jarFile= new File(hsqldbJarPath);
		copyFile(jarFile,new File(projectTestDir,jarFile.getName()));
		
		FileWriter wrt=new FileWriter(getTestData().getProjectTestFile());
		wrt.write(getTestData().getFileContent());
		wrt.close();
		
		//create test dirs
		unix.mkdir(new Options("-p"), new String[]{getTestData().getTestDir()});
		
		//save oozie files
		File oozieSchedulerDir=new File(projectTestDir,"oozie/scheduler");
		if(!oozieSchedulerDir.exists()){
			oozieSchedulerDir.mkdirs();
		}
		// The resource names are relative, so they resolve against this class's package; saveFile
		// throws if one is missing.
		saveFile(new File(oozieSchedulerDir,"job.properties"), "oozie/scheduler/job.properties");
		saveFile(new File(oozieSchedulerDir,"coordinator.xml"), "oozie/scheduler/coordinator.xml");
		saveFile(new File(oozieSchedulerDir,"workflow.xml"), "oozie/scheduler/workflow.xml");
		
		//delete old data
		if(hdfs.dfsTest(new Options("-e"), getTestData().getDfsTestDir())){
			// HDFS will not delete a directory that still holds snapshots, so each snapshot under
			// .snapshot is deleted by name before the rm -r -f.
			if(hdfs.dfsTest(new Options("-d"), getTestData().getDfsTestDir()+"/.snapshot")){
				FileInfo[] fileInfos=hdfs.dfsLs(null, new String[]{getTestData().getDfsTestDir()+"/.snapshot"});
				for(FileInfo info:fileInfos){
					if(info.isDirectory()){
						String pathName=info.getPathName();
						// The snapshot name is the last path segment; a path ending in
						// .snapshot/s1 yields s1.
						String name=pathName.substring(pathName.lastIndexOf('/')+1);
						hdfs.dfsDeleteSnapshot(getTestData().getDfsTestDir(), name);
					}
				}
			}
			hdfs.dfsRm(new Options("-r","-f"), new String[]{getTestData().getDfsTestDir()});
		}

		// Confirms the directory is gone before recreating it; the empty listing below then shows
		// no stale files survived.
		Assert.assertFalse(hdfs.dfsTest(new Options("-e"), getTestData().getDfsTestDir()));
		
		//create test dirs
		unix.mkdir(new Options("-p"), new String[]{getTestData().getTestDir()});
		hdfs.dfsMkdir(new Options("-p"), new String[]{getTestData().getDfsTestDir()});
		FileInfo[] fileInfos=hdfs.dfsLs(null, new String[]{getTestData().getDfsTestDir()});
		Assert.assertEquals(0,fileInfos.length);
		
		//remote
		remote.copyFileToRemote(getTestData().getProjectTestFile(), getTestData().getTestDir());
		remote.copyDirectoryToRemote(new File(projectTestDir,"oozie"), getTestData().getTestDir());
		
		hdfs.dfsRm(new Options("-f"), new String[]{getTestData().getDfsTestFile()});
		//copy file to dfs test dir
		hdfs.dfsCopyFromLocal(null, new String[]{getTestData().getTestFile(),getTestData().getDfsTestDir()});
		hdfs.dfsCopyFromLocal(null, new String[]{getTestData().getTestDir()+"/oozie",getTestData().getDfsTestDir()});
		Assert.assertTrue(hdfs.dfsTest(new Options("-f"), getTestData().getDfsTestFile()));
		
		//create to shell work directory
		File projectTestWordcountJobFile=new File(projectTestDir,"wordcountJob.xml");
		
		// The job file takes the HDFS test file as input and getTestWordcountOutput as output,
		// which MapredTest removes before each submit.
		wrt=new FileWriter(projectTestWordcountJobFile);
		wrt.write("<configuration>");
		//add property
		wrt.write("<property><name>mapred.input.dir</name><value>" + getTestData().getDfsTestFile() + "</value></property>");
		wrt.write("<property><name>mapred.output.dir</name><value>" + getTestData().getTestWordcountOutput() + "</value></property>");
		wrt.write("<property><name>mapred.job.name</name><value>wordcount</value></property>");
		wrt.write("<property><name>mapred.mapper.class</name><value>org.apache.hadoop.mapred.WordCount$MapClass</value></property>");
		wrt.write("<property><name>mapred.combiner.class</name><value>org.apache.hadoop.mapred.WordCount$Reduce</value></property>");
		wrt.write("<property><name>mapred.reducer.class</name><value>org.apache.hadoop.mapred.WordCount$Reduce</value></property>");
		wrt.write("<property><name>mapred.input.format.class</name><value>org.apache.hadoop.mapred.TextInputFormat</value></property>");
		wrt.write("<property><name>mapred.output.format.class</name><value>org.apache.hadoop.mapred.TextOutputFormat</value></property>");
		wrt.write("<property><name>mapred.mapoutput.key.class</name><value>org.apache.hadoop.io.Text</value></property>");
		wrt.write("<property><name>mapred.mapoutput.value.class</name><value>org.apache.hadoop.io.IntWritable</value></property>");
		wrt.write("<property><name>mapred.output.key.classs</name><value>org.apache.hadoop.io.Text</value></property>");
		wrt.write("<property><name>mapred.output.value.class</name><value>org.apache.hadoop.io.IntWritable</value></property>");
		wrt.write("</configuration>");
		wrt.close();
		
		//student.txt for hive table create
		File studentFile=new File(projectTestDir,"student.txt");
		wrt=new FileWriter(studentFile);
		wrt.write("001,Alan,Smith,5550100001,Hyderabad\n");
		wrt.write("002,maria,Jones,5550100002,Kolkata\n");
		wrt.close();
		
		//hive sql create
		File projectTestHiveSqlFile=new File(projectTestDir,"/"+"testHive.sql");
		wrt=new FileWriter(projectTestHiveSqlFile);
		wrt.write("use ${hiveconf:DATABASE}; show tables");
		wrt.close();
		
		//hive without hiveconf sql create
		File projectTestHive2SqlFile=new File(projectTestDir,"/"+"testHive2.sql");
		wrt=new FileWriter(projectTestHive2SqlFile);
		wrt.write("show tables");
		wrt.close();
		
		//remote
		remote.copyFileToRemote(projectTestWordcountJobFile, getTestData().getTestDir());		
		// Both jars are optional: each is copied only if it exists under ./shell_test, relative to
		// the working directory.
		File clieldJobJar=new File("./shell_test",getTestData().getTestMapreduceClientJobJarFileName());
		if(clieldJobJar.exists()){
			remote.copyFileToRemote(clieldJobJar, getTestData().getTestDir());		
		}
		File hadoopSampleJar=new File("./shell_test",getTestData().getTestHadoopSampleJarFileName());
		if(hadoopSampleJar.exists()){
			remote.copyFileToRemote(hadoopSampleJar, getTestData().getTestDir());		
		}
		remote.copyFileToRemote(projectTestHiveSqlFile, getTestData().getTestDir());
		remote.copyFileToRemote(projectTestHive2SqlFile, getTestData().getTestDir());	

		StringWriter output=new StringWriter();
		// -R applies replication factor 1 to every file under the HDFS test directory.
		hdfs.dfsSetrep(output, new Options("-R"), 1, new String[]{getTestData().getDfsTestDir()});
	}
	
	/**
	 * Loops until read returns -1 at end of stream. The finally block closes input and then output
	 * even when opening or writing throws.
	 */
	private void copyFile(File fromfile,File toFile) throws Exception{
		InputStream in=null;
		FileOutputStream out=null;
		try{
			in=new FileInputStream(fromfile);
			out=new FileOutputStream(toFile);
			byte[] buf=new byte[4096];
			int n=in.read(buf);
			while(n>=0){
				out.write(buf, 0, n);
				n=in.read(buf);
			}
		}finally{
			if(in!=null){
				in.close();
			}
			if(out!=null){
				out.close();
			}
		}
	}
	/**
	 * getResourceAsStream returns null for a missing resource, and that is turned into an
	 * exception before the target is opened, so no empty file is created.
	 */
	private void saveFile(File file,String resourceFile) throws Exception{
		InputStream in=null;
		FileOutputStream out=null;
		try{
			in=getClass().getResourceAsStream(resourceFile);
			if(in==null){
				throw new Exception("cannot find resource : " + resourceFile);
			}
			out=new FileOutputStream(file);
			byte[] buf=new byte[4096];
			int n=in.read(buf);
			while(n>=0){
				out.write(buf, 0, n);
				n=in.read(buf);
			}
		}finally{
			if(in!=null){
				in.close();
			}
			if(out!=null){
				out.close();
			}
		}
	}
}
