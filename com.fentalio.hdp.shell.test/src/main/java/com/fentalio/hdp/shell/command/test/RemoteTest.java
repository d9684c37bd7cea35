/*
 * Round-trips files between the project test directory and a fresh remoteTest directory through
 * IRemote. It checks that the test.txt content comes back unchanged, both as a single file and
 * inside a copied directory. readFileContent reads a whole file into a string in 4096-char chunks.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IRemote;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class RemoteTest extends AbstractShellTest{
	@Test
	public void remoteTest()   throws Exception{
		IUnix unix=getShell().createUnix();
		IRemote remote=getShell().createRemote();
		
		File projectTestDir=getTestData().getProjectTestDir();
		File projectTestFile=getTestData().getProjectTestFile();
		String fileContent=getTestData().getFileContent();
		
		//remote dir
		String testDir=getTestData().getTestDir()+"/remoteTest";
		// Removing and recreating testDir keeps files from earlier runs from satisfying the
		// checks.
		unix.rm(new Options("-r","-f"), new String[]{testDir});
		unix.mkdir(new Options("-p"), new String[]{testDir});
		
		//file to remote
		remote.copyFileToRemote(projectTestFile, testDir);
		
		//file from remote
		File copyFileDir=new File(projectTestDir,"copyFile");
		copyFileDir.mkdirs();
		remote.copyFileFromRemote(testDir+"/test.txt", copyFileDir);
		String testConent=readFileContent(new File(copyFileDir,"test.txt"));
		Assert.assertEquals(fileContent, testConent);
		
		//directory to remote
		remote.copyDirectoryToRemote(projectTestDir, testDir);
		
		//directory from remote
		remote.copyDirectoryFromRemote(testDir+"/"+ projectTestDir.getName(),projectTestDir);
		// copyDirectoryToRemote put projectTestDir under testDir by its own name. Copying that
		// subdirectory back therefore lands it at projectTestDir/<name>, whose test.txt is read
		// here.
		testConent=readFileContent(new File(projectTestDir,projectTestDir.getName()+File.separator+"test.txt"));
		Assert.assertEquals(fileContent, testConent);
	}
	
	private String readFileContent(File file) throws IOException{
		FileReader rd=new FileReader(file);
		char[] cbuf=new char[4096];
		int n=rd.read(cbuf,0,cbuf.length);
		StringBuilder buf=new StringBuilder();
		while(n>=0){
			buf.append(new String(cbuf,0,n));
			n=rd.read(cbuf,0,cbuf.length);
		}
		rd.close();
		return buf.toString();
	}
}
