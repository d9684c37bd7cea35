/*
 * Imports the ADDRESS table from the sample JDBC source into HDFS with Sqoop, then checks that the
 * result comes back as one local file. Code generation runs first because the import loads the
 * ADDRESS class from the jar it writes under resourceDir/lib.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCodeGenArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class SqoopDataTest extends AbstractDataTest{
	@Test
	public void sqoop() throws Exception{
		// Only the exact string "true" enables the test; a missing property falls back to "false".
		boolean sqoopEnable=getProperty("sqoop_enable","false").equals("true");
		if(!sqoopEnable){
			addSkipTest(this.getClass(),null); 
			return;
		}
		String sqoopDataPath=getProperty("sqoopDataPath",this.dfsResourceDir);
		String jdbcUrl=getProperty("sample_jdbcUrl");
		String jdbcUser=getProperty("sample_jdbcUser");
		String jdbcPassword=getProperty("sample_jdbcPassword");
		if(jdbcUrl==null){
			addSkipTest(this.getClass(),null); 
			return;
		}
		ISqoop sqoop=getShell().createSqoop();
		SqoopCodeGenArgs codegenArgs=new SqoopCodeGenArgs();
		codegenArgs.setConnect(jdbcUrl);
		codegenArgs.setUsername(jdbcUser);
		codegenArgs.setPassword(jdbcPassword);
		codegenArgs.setTable("ADDRESS");
		codegenArgs.setClassName("ADDRESS");
		codegenArgs.setBindir(this.resourceDir+"/lib");
		sqoop.sqoopCodeGen(null, codegenArgs);
		IUnix unix=getShell().createUnix();
		IHdfs hdfs=getShell().createHdfs();
		// Removing the HDFS target first lets reruns import into an empty directory; -f keeps a
		// missing path from failing.
		hdfs.dfsRm(new Options(new String[]{"-r","-f"}),new String[]{sqoopDataPath+"/sqoop_output"});
		SqoopImportArgs importArgs=new SqoopImportArgs();
		importArgs.setTable("ADDRESS");
		importArgs.setConnect(jdbcUrl);
		importArgs.setUsername(jdbcUser);
		importArgs.setPassword(jdbcPassword);
		importArgs.setLibjars(this.resourceDir+"/lib/ADDRESS.jar");
		importArgs.setTargetDir(sqoopDataPath+"/sqoop_output");
		sqoop.sqoopImport(null, importArgs);
		// Joins every part file of the import into one local file, so the listing must show
		// exactly that path followed by a newline.
		hdfs.dfsGetmerge(null, sqoopDataPath+"/sqoop_output/part*",this.resourceDir+"/sqoop_output");
		StringWriter output=new StringWriter();
		unix.ls(null,this.resourceDir+"/sqoop_output", output);
		String str=output.toString();
		System.out.println(str);
		Assert.assertEquals(str,this.resourceDir+"/sqoop_output\n");
	}
}
