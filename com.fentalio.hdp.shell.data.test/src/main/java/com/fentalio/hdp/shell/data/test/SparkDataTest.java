/*
 * Checks Spark on the cluster named by spark_master through the shell wrappers. It reads the
 * version from spark-submit and finds the Spark home and its examples jar, then runs the SparkPi
 * Java example, a Python script, an R script and a Spark SQL file in turn. A missing master or a
 * Windows host skips the whole test; any later stage that lacks what it needs records a skip under
 * its own key, and the remaining stages still run. The version and directory layout found first
 * decide which stages run and which call forms they use.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.ISpark;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SparkSubmitArgs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class SparkDataTest extends AbstractDataTest{
	@Test
	public void spark() throws Exception{
		String sparkMaster=getProperty("spark_master");
		if(sparkMaster==null || isWindow()){
			addSkipTest(this.getClass(),null); 
			return;
		}
		IUnix unix=getShell().createUnix();
		ISpark spark=getShell().createSpark();
		SparkSubmitArgs args=new SparkSubmitArgs();
		args.setVersion(true);
		StringWriter output=new StringWriter();
		spark.sparkSubmitReturnExitCode(output, args, new String[]{});
		String out=output.toString();
		// Only the first "version " counts, and a match at index 0 is handled like no match, which
		// leaves the SQL stage off.
		int versionIndex=out.indexOf("version ");
		boolean bSupportSqlPython=false;
		if(versionIndex>0){
			int versionIndex2=out.indexOf(".",versionIndex);
			// Keeps the major number plus one character after the first dot, so "version 1.6.0"
			// gives "1.6". The string comparison then accepts "1.4" or "1.3" but rejects "1.6" and
			// "2.0".
			String version=out.substring(versionIndex+8,versionIndex2+2);
			bSupportSqlPython=version.compareTo("1.4")<=0;
		}
		String sparkHome=getProperty("spark_home");
		if(sparkHome==null || sparkHome.length()==0){
			sparkHome=unix.eval("echo $SPARK_HOME");
		}
		String sampleJar=null;
		boolean bSpark=sparkHome!=null && sparkHome.length()>0;
		boolean bSpark1=false;
		boolean bSpark2=false;
		if(bSpark){
			// A lib directory marks the layout whose examples sit under lib; a jars directory
			// marks the layout with examples under examples/jars. bSpark1 later also selects
			// pySpark over spark-submit.
			bSpark1=unix.test(new String[]{"-e",sparkHome+"/lib"});
			bSpark2=unix.test(new String[]{"-e",sparkHome+"/jars"});
			if(bSpark1){
				output=new StringWriter();
				unix.ls(null, sparkHome+"/lib", output);
				String[] lines=output.toString().split("\n");
				// Every matching entry overwrites sampleJar, so the last one listed wins.
				for(String line:lines){
					if(line.startsWith("spark-examples-"))
						sampleJar=sparkHome+"/lib/"+line;
				}
			}else if(bSpark2){
				output=new StringWriter();
				unix.ls(null, sparkHome+"/examples/jars", output);
				String[] lines=output.toString().split("\n");
				for(String line:lines){
					if(line.startsWith("spark-examples_"))
						sampleJar=sparkHome+"/examples/jars/"+line;
				}				
			}
		}
		if(sampleJar!=null){
			args=new SparkSubmitArgs();
			args.setMaster(sparkMaster);
			args.setClassName("org.apache.spark.examples.SparkPi");
			args.setNumExecutors(1);
			args.setDriverMemory("512m");
			args.setExecutorMemory("512m");
			args.setTotalExecutorCores(1);
			output=new StringWriter();
			spark.sparkSubmit(output, args, sampleJar, new String[]{"10"});
			String strOutput=output.toString();
			System.out.println(output.toString());
			Assert.assertTrue(strOutput.contains("Pi is roughly 3."));
		}else{
			addSkipTest(this.getClass(),"spark_java"); 
		}
		 
		String pipy=this.resourceDir+"/spark/pi.py";
		String pythonCmd=unix.command(new Options(new String[]{"-v"}), "python");
		// command -v prints the path it resolves, so output without "python" means no interpreter
		// was found.
		if(!pythonCmd.contains("python")){
			addSkipTest(this.getClass(),"spark_python"); 
		}else{
			args=new SparkSubmitArgs();
			args.setMaster(sparkMaster);
			output=new StringWriter();
			if(bSpark1){
				spark.pySpark(output, args, pipy, null);
			}else{
				// In the jars layout the script goes to spark-submit with a fresh argument set
				// that has no master.
				SparkSubmitArgs submitArgs=new SparkSubmitArgs();
				spark.sparkSubmit(output,submitArgs, new String[]{pipy});
			}
		}
		
		String dataframeR=this.resourceDir+"/spark/dataframe.R";
		String rCmd=unix.command(new Options(new String[]{"-v"}), "R");
		if(!rCmd.contains("R")){
			addSkipTest(this.getClass(),"spark_R"); 
		}else{
			args=new SparkSubmitArgs();
			args.setMaster(sparkMaster);
			args.setOptions(new Options(new String[]{"--no-save"}));
			output=new StringWriter();
			spark.sparkR(output, args, dataframeR, null);
		}
		
		String database=getProperty("hive_database");
		// The query file runs only for versions judged 1.4 or lower above, with DEMO_SCHEMA passed
		// as a hiveconf variable holding the configured database.
		if(!bSupportSqlPython || database==null){
			addSkipTest(this.getClass(),"spark_hive"); 
		}else{
			args=new SparkSubmitArgs();
			args.setMaster(sparkMaster);
			output=new StringWriter();
			spark.sparkSql(output, args, this.resourceDir+"/sql/spark_query.sql", new String[]{"-hiveconf","DEMO_SCHEMA="+database});
			System.out.println(output.toString());
		}
		
	}
}
