/*
 * Copies the local ./data_test directory to the test host and uploads its resource subtree into
 * DFS, so each run starts the later tests from a fresh copy. The test is skipped when
 * hadoop_defaultFS is unset or the local directory is missing.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IRemote;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.File;

import org.junit.Test;

public class PrepareDataTest extends AbstractDataTest{

	@Test
	public void prepare() throws Exception {
		
		String defaultFs = getProperty("hadoop_defaultFS");
		if( defaultFs == null ){
			
			addSkipTest(this.getClass(), null);
			return;
		}
		
		File projectDataDirFile = new File( projectDataDir );
		
		if( ! projectDataDirFile.exists() ){
			
			addSkipTest(this.getClass(), null);
			return;
		}
		
		IUnix unix = getShell().createUnix();
		IRemote remote = getShell().createRemote();
		IHdfs hdfs = getShell().createHdfs();
		
		// Removing dataTestDir clears the files of earlier runs, and testDir is recreated with -p
		// because the remote copy is written into it.
		unix.rm( new Options(new String[]{"-r", "-f"}), new String[]{dataTestDir});
		unix.mkdir( new Options(new String[]{"-p"}), new String[]{testDir} );
		
		remote.copyDirectoryToRemote(projectDataDirFile, testDir);
		
		// The DFS resource tree is cleared and its parent created, so putting resourceDir into
		// dfsDataTestDir recreates it as dfsDataTestDir/resource.
		hdfs.dfsRm( new Options(new String[]{"-r", "-f"}), new String[]{dfsResourceDir} );
		hdfs.dfsMkdir( new Options(new String[]{"-p"}), new String[]{dfsDataTestDir} );
		hdfs.dfsPut( new Options(new String[]{"-f"}), new String[]{resourceDir, dfsDataTestDir} );
	}
}
