package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHadoop;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.CheckSumInfo;
import com.fentalio.hdp.shell.command.output.CountInfo;
import com.fentalio.hdp.shell.command.output.FileInfo;
import com.fentalio.hdp.shell.command.output.FineAccessControlList;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HdfsDfsTest extends AbstractShellTest{
	/**
	 * Set by startHdfsDfs and left null when the default file system property is missing, which is
	 * why every test repeats that property check before touching them.
	 */
	private IUnix unix;
	private IHdfs hdfs;
	/**
	 * Local and distributed test locations; the snapshot test restores dfsTestDir/test.txt and
	 * then checks dfsTestFile, so it assumes dfsTestFile is that path.
	 */
	private String testDir;
	private String dfsTestDir;
	private String testFile ;
	private String dfsTestFile;
	/**
	 * Expected text of the test file; cat, text and tail results are compared against one or more
	 * concatenated copies of it.
	 */
	private String fileContent;

	/**
	 * Runs before each test; returning early after recording a skip leaves all fields unset for
	 * that test.
	 */
	@Before
	public void startHdfsDfs()throws Exception{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "startHdfsDfs");
			return;
		}
		unix = getShell().createUnix();
		hdfs=getShell().createHdfs();
		testDir=getTestData().getTestDir();
		dfsTestDir=getTestData().getDfsTestDir();
		testFile=getTestData().getTestFile();
		dfsTestFile=getTestData().getDfsTestFile();
		fileContent=getTestData().getFileContent();
	}
	
	/**
	 * Clears the command objects so the next test gets fresh ones from startHdfsDfs.
	 */
	@After
	public void afterHdfsDfs()throws Exception{
		hdfs = null;
		unix = null;
	}
	
	/**
	 * Lists the test directory, confirms test.txt is there, then exercises setrep, chown, chgrp
	 * and chmod in plain and recursive form, and checks the resulting ACL when the cluster
	 * supports it.
	 */
	@Test
	public void permissionTest()throws ShellException, IOException{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "permissionTest");
			return;
		}
		FileInfo[] fileInfos=hdfs.dfsLs(null, dfsTestDir);
		Assert.assertTrue(fileInfos.length>0);

		boolean bFound=false;
		String fileName=dfsTestDir+"/test.txt";
		for(FileInfo info:fileInfos){
			if(fileName.equals(info.getPathName()))
				bFound=true;
		}
		Assert.assertTrue(bFound);
				
		// Owner and group are read from the first listed entry and written back, so chown and
		// chgrp leave ownership as it was.
		String owner=fileInfos[0].getOwner();
		String group=fileInfos[0].getGroup();
		
		StringWriter output=new StringWriter();
		// Sets replication to 1 recursively; the text written to output is not inspected.
		hdfs.dfsSetrep(output,new Options(new String[]{"-R"}),1, dfsTestDir);
		hdfs.dfsChown(null,owner, dfsTestDir);
		hdfs.dfsChown(new Options(new String[]{"-R"}),owner, dfsTestDir);
		hdfs.dfsChgrp(null,group, dfsTestDir);
		hdfs.dfsChgrp(new Options(new String[]{"-R"}),group, dfsTestDir);
		hdfs.dfsChmod(null,"755", dfsTestDir);
		// The recursive chmod runs last, so the directory ends with mode 775, which is why the ACL
		// checks below expect rwx for user and group and r-x for other.
		hdfs.dfsChmod(new Options(new String[]{"-R"}),"775", dfsTestDir);
		
		boolean bHdfs=defaultFs.startsWith("hdfs://");
		if(bHdfs&&"true".equals(hdfs.getconfByKey("dfs.namenode.acls.enabled"))){			
			// Adds a named entry with rw- for the directory's own group; with group bits rwx from
			// 775 the mask becomes the union of rwx and rw-, which is rwx.
			hdfs.dfsSetfacl(new Options(new String[]{"-m","group:"+group+":rw-"}),dfsTestDir);
		
			FineAccessControlList[] faclArray=hdfs.dfsGetfacl(null,dfsTestDir);
			Assert.assertNotNull(faclArray);
			Assert.assertEquals(1, faclArray.length);
			FineAccessControlList facl=faclArray[0];
			Assert.assertEquals(dfsTestDir, facl.getPathName());
			// The owner is expected to be the current user rather than the owner read from the
			// listing.
			Assert.assertEquals(getUser(),facl.getOwner());
			Assert.assertEquals(group, facl.getGroup());
			Assert.assertEquals("rwx",facl.getUserPermission().getPermission());
			Assert.assertEquals("rwx",facl.getGroupPermission().getPermission());
			Assert.assertEquals("r-x",facl.getOtherPermission().getPermission());
			Assert.assertEquals("rwx",facl.getMask().getPermission());
			Assert.assertEquals(1,facl.getGroupFacl().length);
			Assert.assertEquals("rw-", facl.getGroupFacl()[0].getPermission());
			Assert.assertEquals(group, facl.getGroupFacl()[0].getName());
			
			hdfs.dfsGetfacl(new Options(new String[]{"-R"}),dfsTestDir);
			Assert.assertNotNull(faclArray);
			Assert.assertEquals(1, faclArray.length);
			facl=faclArray[0];
			Assert.assertEquals(dfsTestDir, facl.getPathName());
			Assert.assertEquals(getUser(), facl.getOwner());
			Assert.assertEquals(group, facl.getGroup());
			Assert.assertEquals("rwx",facl.getUserPermission().getPermission());
			Assert.assertEquals("rwx",facl.getGroupPermission().getPermission());
			Assert.assertEquals("r-x",facl.getOtherPermission().getPermission());
			Assert.assertEquals("rwx",facl.getMask().getPermission());
			Assert.assertEquals(1,facl.getGroupFacl().length);
			Assert.assertEquals("rw-", facl.getGroupFacl()[0].getPermission());
			Assert.assertEquals(group, facl.getGroupFacl()[0].getName());
		}
	}
	
	@Test
	public void fattrTest()throws Exception{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "fattrTest");
			return;
		}
		boolean bHdfs=defaultFs.startsWith("hdfs://");
		if(!bHdfs){
			addSkipTest(getClass(), "fattrTest");
			return;
		}
		IHadoop hadoop=getShell().createHadoop();
		String hadoopVersion=hadoop.version();

		//setfattr & getfattr
		hdfs.dfsSetfattrAdd("user.test", dfsTestDir);
		hdfs.dfsSetfattrAdd("user.test2","value", dfsTestDir);
		Map<String,String> fattrMap=hdfs.dfsGetfattr(new Options(new String[]{"-d"}), dfsTestDir);
		Assert.assertTrue(fattrMap.containsKey("user.test"));
		// An attribute set without a value comes back as a key that maps to null.
		Assert.assertNull(fattrMap.get("user.test"));
		Assert.assertEquals("value", fattrMap.get("user.test2"));
		
		// The recursive read of a single attribute by name is skipped when the version string
		// starts with 2.6.
		if(!hadoopVersion.startsWith("2.6")){
			fattrMap=hdfs.dfsGetfattr(new Options(new String[]{"-R","-n","user.test2"}), dfsTestDir);
			Assert.assertEquals("value", fattrMap.get("user.test2"));
		}
			
		hdfs.dfsSetfattrRemove("user.test", dfsTestDir);
		hdfs.dfsSetfattrRemove("user.test2", dfsTestDir);
		
		// A checksum of one file yields exactly one entry, naming that file.
		CheckSumInfo[] checksumInfos=hdfs.dfsChecksum(dfsTestFile);
		Assert.assertEquals(1,checksumInfos.length);
		Assert.assertEquals(dfsTestFile, checksumInfos[0].getFile());
		Assert.assertNotNull(checksumInfos[0].getCryptographic());
		Assert.assertNotNull(checksumInfos[0].getDigest());
		
		CountInfo[] countInfos=hdfs.dfsCount(null, dfsTestDir);
		Assert.assertEquals(1,countInfos.length);
		Assert.assertNotNull(countInfos[0].getDirCount());
		Assert.assertNotNull(countInfos[0].getFileCount());
		Assert.assertNotNull(countInfos[0].getContentSize());
		Assert.assertEquals(dfsTestDir, countInfos[0].getPathName());

		// With -q the count result also carries the four quota fields checked below; -h prints
		// sizes in human-readable form.
		countInfos=hdfs.dfsCount(new Options(new String[]{"-q","-h"}), dfsTestDir);
		Assert.assertEquals(1,countInfos.length);
		Assert.assertNotNull(countInfos[0].getDirCount());
		Assert.assertNotNull(countInfos[0].getFileCount());
		Assert.assertNotNull(countInfos[0].getContentSize());
		Assert.assertEquals(dfsTestDir, countInfos[0].getPathName());

		Assert.assertNotNull(countInfos[0].getQuota());
		Assert.assertNotNull(countInfos[0].getRemainQuota());
		Assert.assertNotNull(countInfos[0].getSpaceQuota());
		Assert.assertNotNull(countInfos[0].getRemainSpaceQuota());
	}
	
	@Test
	public void snapshotTest()throws ShellException, IOException{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "snapshotTest");
			return;
		}
		if(!isSuperUser()){
			addSkipTest(getClass(), "snapshotTest");
			return;
		}
		boolean bHdfs=defaultFs.startsWith("hdfs://");
		if(!bHdfs){
			addSkipTest(getClass(), "snapshotTest");
			return;
		}
		//allowSnapshot
		StringWriter output=new StringWriter();
		hdfs.dfsadmin(output,new Options(new String[]{"-allowSnapshot",dfsTestDir}));
		// Checks the listing types: oozie must be a directory and test.txt a plain file; other
		// entries only need a path.
		FileInfo[] fileInfos=hdfs.dfsLs(null, dfsTestDir);
		for(FileInfo info:fileInfos){
			String pathName=info.getPathName();
			Assert.assertNotNull(pathName);
			
			if(pathName.equals(dfsTestDir+"/oozie"))
				Assert.assertTrue(info.isDirectory());
			else if(pathName.equals(dfsTestDir+"/test.txt"))
				Assert.assertTrue(!info.isDirectory());
		}

		//createSnapshot
		String snapshotName="test-snapshot-"+getUser();
		// Creating a snapshot without a name returns the generated name; it is deleted at once so
		// only the named snapshot remains.
		String defaultSnapshotName=hdfs.dfsCreateSnapshot(dfsTestDir);
		Assert.assertNotNull(defaultSnapshotName);
		hdfs.dfsDeleteSnapshot(dfsTestDir, defaultSnapshotName);
		
		hdfs.dfsCreateSnapshot(dfsTestDir,snapshotName);
		//rm && restore
		hdfs.dfsRm(new Options(new String[]{"-skipTrash"}), dfsTestFile);
		Assert.assertTrue(!hdfs.dfsTest(new Options(new String[]{"-e"}), dfsTestFile));
		hdfs.dfsCp(null, dfsTestDir+"/.snapshot/"+snapshotName+"/test.txt",dfsTestDir);
		Assert.assertTrue(hdfs.dfsTest(new Options(new String[]{"-e"}), dfsTestFile));
		
		// Renames the snapshot and deletes it under the new name, so no snapshot is left behind.
		hdfs.dfsRenameSnapshot(dfsTestDir, snapshotName, snapshotName+"2");
		hdfs.dfsDeleteSnapshot(dfsTestDir, snapshotName+"2");
		
		output=new StringWriter();
		// The restored file must tail to exactly fileContent, showing the snapshot copy matches
		// the original.
		hdfs.dfsTail(output,null, dfsTestFile);
		Assert.assertTrue(fileContent.equals(output.toString()));
	}
	
	@Test
	public void fileAndDirTest()throws Exception{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "fileAndDirTest");
			return;
		}	
		boolean bHdfs=defaultFs.startsWith("hdfs://");
		if(!bHdfs){
			addSkipTest(getClass(), "fileAndDirTest");
			return;
		}
		IHadoop hadoop=getShell().createHadoop();
		String hadoopVersion=hadoop.version();
		
		//stat
		String[] states=hdfs.dfsStat(dfsTestDir);
		Assert.assertNotNull(states);
		Assert.assertEquals(1, states.length);
		System.out.println(states[0]);
		
		//statFormat
		states=hdfs.dfsStatFormat("%b %F %g %n %o %r %u %y %Y", dfsTestDir);
		Assert.assertNotNull(states);
		Assert.assertEquals(1, states.length);
		System.out.println(states[0]);
		
		//cp&appendToFile&cat
		String dfsTestFile2=dfsTestFile+"2";
		// Removes any earlier dfsTestFile2 with -f so cp does not fail on an existing target.
		hdfs.dfsRm(new Options(new String[]{"-f"}), dfsTestFile2);
		hdfs.dfsCp(null, dfsTestFile, dfsTestFile2);
		
		Assert.assertTrue(hdfs.dfsTest(new Options(new String[]{"-e"}), dfsTestFile2));
		
		//appendToFile
		hdfs.dfsAppendToFile(testFile, dfsTestFile2);
				
		//cat
		StringWriter output=new StringWriter();
		hdfs.dfsCat(output,null,dfsTestFile2);
		String strOutput=output.toString();
		Assert.assertEquals(fileContent+fileContent, strOutput);
		
		//cat-multi-file
		output=new StringWriter();
		hdfs.dfsCat(output,null,dfsTestFile,dfsTestFile2);
		Assert.assertEquals(fileContent+fileContent+fileContent, output.toString());
		
		//text
		output=new StringWriter();
		// text on plain files must give the same bytes as cat.
		hdfs.dfsText(output,null,dfsTestFile,dfsTestFile2);
		Assert.assertEquals(fileContent+fileContent+fileContent, output.toString());
		
		//touchz
		String dfsZeroFile=dfsTestDir+"/zerofile";
		hdfs.dfsTouchz(dfsZeroFile);
		// touchz creates an empty file, and test -f confirms a regular file now exists.
		Assert.assertTrue(hdfs.dfsTest(new Options(new String[]{"-f"}), dfsZeroFile));
		
		//truncate
		if(!hadoopVersion.startsWith("2.6")){	
			output=new StringWriter();
			hdfs.dfsTruncate(output,null, 7,dfsTestFile2);
			String truncateOutput=output.toString();
			Assert.assertTrue(truncateOutput.length()>0);
			System.out.println(truncateOutput);
		}		
		// Empties the trash.
		hdfs.dfsExpunge();
		
		//put,copyToLocal,get,getmerge
		String dfsTestDir2=dfsTestDir+"/test2";
		// mkdir -p creates test2 under the test directory, and put -f uploads the local test file
		// into it, overwriting an earlier upload.
		hdfs.dfsMkdir(new Options(new String[]{"-p"}), dfsTestDir2);
		hdfs.dfsPut(new Options(new String[]{"-f"}), testFile,dfsTestDir2);
		
		String testDir2=testDir+"/test2";
		if(unix.test(new String[] { "-f", testDir2 })){
			unix.rm(new Options(new String[]{"-r","-f"}), testDir2);
		}
		// Getting the distributed directory into the existing local testDir2 creates
		// testDir2/test2; that subdirectory is removed first, so its presence afterwards proves
		// the copy.
		unix.mkdir(new Options(new String[]{"-p"}),testDir2);
		String testDir2Test=testDir2+"/test2";
		unix.rm(new Options(new String[]{"-r","-f"}), testDir2Test);
		hdfs.dfsGet(null, dfsTestDir2,testDir2);		
		Assert.assertTrue(unix.test(new String[] { "-e", testDir2Test }));
		
		// The same check repeated for copyToLocal, starting from a freshly created local
		// directory.
		unix.rm(new Options(new String[]{"-r","-f"}), testDir2);
		unix.mkdir(null, testDir2);
		hdfs.dfsCopyToLocal(null, dfsTestDir2,testDir2);
		Assert.assertTrue(unix.test(new String[] { "-e", testDir2Test }));
		
		unix.rm(new Options(new String[]{"-r","-f"}), testDir2);
		unix.mkdir(null, testDir2);		
		// getmerge writes the source into a single local file named test2.txt.
		hdfs.dfsGetmerge(null, dfsTestFile,testDir2+"/test2.txt");
		Assert.assertTrue(unix.test(new String[] { "-e", testDir2+"/test2.txt"}));
		
		//df
		output=new StringWriter();
		hdfs.dfsDf(output, null, dfsTestDir2);
		String dfOutput=output.toString();
		Assert.assertTrue(dfOutput.length()>0);
		System.out.println(dfOutput);
		
		//du
		Map<String,String> duMap=hdfs.dfsDu(new Options(new String[]{"-s"}), dfsTestDir2);
		Assert.assertTrue(duMap.size()>0);
		Assert.assertNotNull(duMap.get(dfsTestDir2));
		
		//rm, mv, rmdir
		hdfs.dfsRm(new Options(new String[]{"-f"}), dfsTestDir+"/test2.txt");
		hdfs.dfsMv(dfsTestDir2+"/test.txt",dfsTestDir+"/test2.txt");
		hdfs.dfsRmdir(null, dfsTestDir2);
		
		//find
		String[] files=hdfs.dfsFind(new Options(new String[]{"-name","test.txt"}), dfsTestDir);
		Assert.assertTrue(files.length>0);
		for(String file : files){
			Assert.assertTrue(file.startsWith(dfsTestDir));
			Assert.assertTrue(file.endsWith("test.txt"));
		}				
	}
	
	/**
	 * Help with no names, one name and two names must each write text; an unknown command name
	 * must raise ShellException.
	 */
	@Test
	public void dfsHelp()throws ShellException{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "dfsHelp");
			return;
		}
		StringWriter output;
		String help;
		
		output = new StringWriter();
		hdfs.dfsHelp(output, new String[0]);
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		output = new StringWriter();
		hdfs.dfsHelp(output, new String[]{"ls"});
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		output = new StringWriter();
		hdfs.dfsHelp(output, new String[]{"ls","mkdir"});
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		// The test fails if the call returns normally; only a ShellException lets it pass.
		try {
			hdfs.dfsHelp(output,new String[]{"badCommand"});
			Assert.assertTrue(false);
		} catch (ShellException e) {
			Assert.assertTrue(true);
		}
	}
	/**
	 * Usage with no names, one name and two names must each write text.
	 */
	@Test
	public void dfsUsage()throws ShellException{
		String defaultFs=getProperty("hadoop_defaultFS");
		if(null==defaultFs){
			addSkipTest(getClass(), "dfsUsage");
			return;
		}
		StringWriter output;
		String help;
		
		output = new StringWriter();
		hdfs.dfsUsage(output, new String[0]);
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		output = new StringWriter();
		hdfs.dfsUsage(output, new String[]{"ls"});
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		output = new StringWriter();
		hdfs.dfsUsage(output, new String[]{"ls","mkdir"});
		help = output.toString();
		Assert.assertTrue(help.length() > 0);
		
		try {
			hdfs.dfsHelp(output,new String[]{"badCommand"});
			Assert.assertTrue(false);
		} catch (ShellException e) {
			Assert.assertTrue(true);
		}
	}
}
