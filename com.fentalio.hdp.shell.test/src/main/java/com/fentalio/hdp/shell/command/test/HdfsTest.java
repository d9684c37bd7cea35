package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHadoop;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.output.UserGroupsInfo;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class HdfsTest extends AbstractShellTest{

	@Test
	public void hdfsTest()throws Exception{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), null);
			return;
		}
		
		IHadoop hadoop=getShell().createHadoop();
		IHdfs hdfs=getShell().createHdfs();
		String version=hadoop.version();
		
		//version
		StringWriter output=new StringWriter();
		hdfs.version(output);
		String versionInfo=output.toString();
		Assert.assertTrue(versionInfo.length()>0);
				
		if(!version.startsWith("2.6")){
			String[] classpaths=hdfs.classpath();
			Assert.assertNotNull(classpaths);
			Assert.assertTrue(classpaths.length>0);
		}
			
		hdfs.jmxget();
		
		if(isSuperUser()){
			output = new StringWriter();
			hdfs.balancer(output);
			String balancerInfo = output.toString();
			Assert.assertTrue(balancerInfo.length() > 0);
		}
		
		//fsck
		output=new StringWriter();
		// fsck of the user's home directory; its output is not inspected, so the call only has to
		// return without an exception.
		hdfs.fsck(output, "/user/"+getUser(),null);
		
		final String namenodes = getProperty("namenodes");
		if (namenodes != null) {
			Assert.assertEquals(namenodes, hdfs.getconf("-namenodes"));
		}
		
		boolean bHdfs=defaultFs.startsWith("hdfs://");
		if(bHdfs){
			// Expects the configured packet size, or 65536 when the dfs.client-write-packet-size
			// property is absent.
			Assert.assertEquals(getProperty("dfs.client-write-packet-size", "65536"), hdfs.getconfByKey("dfs.client-write-packet-size"));
										
			// groups with no user argument returns one entry, for the current domain user, with at
			// least one group.
			UserGroupsInfo[] userGroups = hdfs.groups();
			Assert.assertEquals(1, userGroups.length);
			Assert.assertEquals(getDomainUser(), userGroups[0].getUser());
			Assert.assertTrue(userGroups[0].getGroups().length>0);
		}
	}
}
