/*
 * Takes one file through mkdir, put, ls, cat, count, du, checksum and rm in a folder of the test.
 * It then checks the errors for a missing file and an unknown configuration key.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.CountInfo;
import com.fentalio.hdp.shell.command.output.FileInfo;

import java.io.File;
import java.io.StringWriter;

import org.junit.Test;

/**
 * HDFS files and configuration through IShell.createHdfs() on the local shell (stubs/bin/hdfs, whose
 * file system is the local one).
 */
public class HdfsTest extends ToolTestBase {
	@Test
	public void files() throws Exception {
		IHdfs hdfs = shell.createHdfs();
		String dir = tmp.getRoot().getCanonicalPath() + "/data";
		// "hello hdfs\n" is 11 characters, which the length and size checks below expect.
		String local = file("a.txt", "hello hdfs\n");
		hdfs.dfsMkdir(new Options("-p"), dir);
		hdfs.dfsPut(null, local, dir);
		// Both arguments yield a.txt, once as the file itself and once as the directory's only
		// entry, so ls returns two entries.
		FileInfo[] ls = hdfs.dfsLs(null, dir + "/a.txt", dir);
		assertEquals(2, ls.length);
		assertEquals(dir + "/a.txt", ls[1].getPathName());
		assertEquals(11, ls[0].getLength());
		assertFalse(ls[0].isDirectory());
		StringWriter out = new StringWriter();
		hdfs.dfsCat(out, null, dir + "/a.txt");
		assertEquals("hello hdfs\n", out.toString());
		// The directory counts itself, so the result is one directory and one file. Count values
		// are strings, and the size is trimmed of its padding.
		CountInfo count = hdfs.dfsCount(null, dir)[0];
		assertEquals("1", count.getDirCount());
		assertEquals("1", count.getFileCount());
		assertEquals("11", count.getContentSize().trim());
		assertEquals(dir, count.getPathName());
		// du returns a map from each path to its size text.
		assertEquals("11", hdfs.dfsDu(null, dir).get(dir + "/a.txt"));
		assertEquals(1, hdfs.dfsChecksum(dir + "/a.txt").length);
		hdfs.dfsRm(null, dir + "/a.txt");
		// The file system is the local one, so java.io.File can confirm the removal.
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void catOfAMissingFileFails() throws Exception {
		try {
			shell.createHdfs().dfsCat(new StringWriter(), null, tmp.getRoot() + "/missing");
			fail();
		} catch (ShellException e) {
			assertTrue(err.toString(), err.toString().contains("No such file or directory"));
		}
	}

	@Test
	public void configuration() throws Exception {
		IHdfs hdfs = shell.createHdfs();
		assertEquals("file:///", hdfs.getconfByKey("fs.defaultFS"));
		try {
			// An unknown key makes getconf fail, and its message goes to err.
			hdfs.getconfByKey("shdp.no.such.key");
			fail();
		} catch (ShellException e) {
			assertTrue(err.toString(), err.toString().contains("shdp.no.such.key is missing"));
		}
	}
}
