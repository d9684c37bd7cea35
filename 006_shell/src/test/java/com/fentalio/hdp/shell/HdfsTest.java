package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.CountInfo;
import com.fentalio.hdp.shell.command.output.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HDFS files and configuration through IShell.createHdfs() on the local shell (stubs/bin/hdfs, whose
 * file system is the local one).
 */
public class HdfsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private IShell shell;
	private ByteArrayOutputStream err = new ByteArrayOutputStream();

	@Before
	public void open() throws Exception {
		shell = ShellFactoryFactory.createShellFactory(System.out, System.err)
				.createShell(null, 0, System.getProperty("user.name"), null);
		shell.open();
		shell.setExceptionErr(new PrintStream(err, true));
	}

	@After
	public void close() throws Exception {
		shell.close();
	}

	@Test
	public void files() throws Exception {
		IHdfs hdfs = shell.createHdfs();
		String dir = tmp.getRoot().getCanonicalPath() + "/data";
		File local = tmp.newFile("a.txt");
		Files.write(local.toPath(), "hello hdfs\n".getBytes());
		hdfs.dfsMkdir(new Options("-p"), dir);
		hdfs.dfsPut(null, local.getPath(), dir);
		FileInfo[] ls = hdfs.dfsLs(null, dir + "/a.txt", dir);
		assertEquals(2, ls.length);
		assertEquals(dir + "/a.txt", ls[1].getPathName());
		assertEquals(11, ls[0].getLength());
		assertFalse(ls[0].isDirectory());
		StringWriter out = new StringWriter();
		hdfs.dfsCat(out, null, dir + "/a.txt");
		assertEquals("hello hdfs\n", out.toString());
		CountInfo count = hdfs.dfsCount(null, dir)[0];
		assertEquals("1", count.getDirCount());
		assertEquals("1", count.getFileCount());
		assertEquals("11", count.getContentSize().trim());
		assertEquals(dir, count.getPathName());
		assertEquals("11", hdfs.dfsDu(null, dir).get(dir + "/a.txt"));
		assertEquals(1, hdfs.dfsChecksum(dir + "/a.txt").length);
		hdfs.dfsRm(null, dir + "/a.txt");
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
			hdfs.getconfByKey("shdp.no.such.key");
			fail();
		} catch (ShellException e) {
			assertTrue(err.toString(), err.toString().contains("shdp.no.such.key is missing"));
		}
	}
}
