package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCodeGenArgs;
import com.fentalio.hdp.shell.command.input.SqoopCommonArgs;
import com.fentalio.hdp.shell.command.input.SqoopExportArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SqoopTest extends AbstractShellTest {
	@Test
	public void step1_commonTest() throws Exception {
		// Any value other than exactly "true", including an unset property that defaults to
		// "false", disables the test.
		boolean sqoopEnable = getProperty("sqoop_enable", "false").equals("true");
		if (!sqoopEnable) {
			addSkipTest(this.getClass(), "step1_commonTest");
			return;
		}
		ISqoop sqoop = this.getShell().createSqoop();
		SqoopCommonArgs commonArgs = new SqoopCommonArgs();
		// true selects the HsqldbManager connect manager, which is used for the database-level
		// listing.
		if (!loadCommonArgs(commonArgs, true)) {
			addSkipTest(this.getClass(), "step1_commonTest");
			return;
		}

		String version = sqoop.sqoopVersion(null);
		System.out.println(version);
		Assert.assertNotNull(version);

		String help = sqoop.sqoopHelp(null, null);
		System.out.println(help);
		Assert.assertNotNull(help);

		String databases = sqoop.sqoopListDatabases(null, commonArgs);
		System.out.println(databases);
		Assert.assertNotNull(databases);

		// A fresh argument object is used for the table-level calls, so the connect manager set
		// above does not carry over; these calls get the JDBC driver class instead.
		commonArgs = new SqoopCommonArgs();
		if (!loadCommonArgs(commonArgs, false)) {
			// This return happens without recording a skip.
			return;
		}
		String tables = sqoop.sqoopListTables(null, commonArgs);
		System.out.println(tables);
		Assert.assertNotNull(tables);

		StringWriter output = new StringWriter();
		sqoop.sqoopEval(null, commonArgs, "select * from ADDRESS", output);
		String evalOutput = output.toString();
		System.out.println(evalOutput);
		// Passes only if the sample ADDRESS table holds a row containing this street text.
		Assert.assertTrue(evalOutput.contains("429 Seventh Av."));

	}

	@Test
	public void step2_importTest() throws Exception {
		boolean sqoopEnable = getProperty("sqoop_enable", "false").equals("true");
		if (!sqoopEnable) {
			addSkipTest(this.getClass(), "step2_importTest");
			return;
		}
		SqoopCodeGenArgs codegenArgs = new SqoopCodeGenArgs();
		if (!loadCommonArgs(codegenArgs, false)) {
			addSkipTest(this.getClass(), "step2_importTest");
			return;
		}

		ISqoop sqoop = this.getShell().createSqoop();
		IUnix unix = this.getShell().createUnix();
		IHdfs hdfs = this.getShell().createHdfs();

		String jarDir = this.getTestData().getTestDir() + "/sqoop";
		String jarFile = "ADDRESS.jar";

		// Deleting and recreating the directory leaves it empty, so the jar check below proves
		// that this run's codegen produced the jar.
		unix.rm(new Options("-r", "-f"), jarDir);
		unix.mkdir(new Options("-p"), jarDir);

		codegenArgs.setTable("ADDRESS");
		codegenArgs.setClassName("ADDRESS");
		codegenArgs.setBindir(jarDir);
		sqoop.sqoopCodeGen(null, codegenArgs);

		// With class name ADDRESS and bindir jarDir, codegen is expected to leave
		// jarDir/ADDRESS.jar.
		Assert.assertTrue(unix.test("-f", jarDir + "/" + jarFile));

		SqoopImportArgs importArgs = new SqoopImportArgs();
		if (!loadCommonArgs(codegenArgs, false)) {
			return;
		}
		importArgs.setTable("ADDRESS");
		// Sqoop writes each table under the warehouse directory in a subdirectory named after the
		// table, here <dfsTestDir>/sqoop/ADDRESS, which step3 exports from.
		importArgs.setWarehouseDir(this.getTestData().getDfsTestDir() + "/sqoop");

		if (!loadCommonArgs(importArgs, false)) {
			return;
		}

		// Clears earlier import output, so the import starts with no existing target directory.
		hdfs.dfsRm(new Options("-r", "-f"), this.getTestData().getDfsTestDir() + "/sqoop");

		// Off Windows, an import first runs with only the HSQLDB jar on libjars. Its output is
		// then removed, so the second import writes to the same place.
		if (!this.isWindow()) {
			sqoop.sqoopImport(null, importArgs);
			hdfs.dfsRm(new Options("-r", "-f"), this.getTestData().getDfsTestDir() + "/sqoop");
		}

		// The resulting libjars value is "<testDir>/hsqldb-1.8.0.10.jar,<jarDir>/ADDRESS.jar".
		setLibjars(importArgs, jarDir + "/" + jarFile);

		sqoop.sqoopImport(null, importArgs);
	}

	@Test
	public void step3_exportTest() throws Exception {
		boolean sqoopEnable = getProperty("sqoop_enable", "false").equals("true");
		if (!sqoopEnable) {
			addSkipTest(this.getClass(), "step3_exportTest");
			return;
		}
		SqoopCodeGenArgs codegenArgs = new SqoopCodeGenArgs();
		if (!loadCommonArgs(codegenArgs, true)) {
			addSkipTest(this.getClass(), "step3_exportTest");
			return;
		}

		ISqoop sqoop = this.getShell().createSqoop();
		IUnix unix = this.getShell().createUnix();

		String jarDir = this.getTestData().getTestDir() + "/sqoop";
		String jarFile = "ADDRESS2.jar";

		unix.rm(new Options("-r", "-f"), jarDir);
		unix.mkdir(new Options("-p"), jarDir);

		codegenArgs.setTable("ADDRESS2");
		codegenArgs.setClassName("ADDRESS2");
		codegenArgs.setBindir(jarDir);
		sqoop.sqoopCodeGen(null, codegenArgs);

		Assert.assertTrue(unix.test("-f", jarDir + "/" + jarFile));

		SqoopExportArgs exportArgs = new SqoopExportArgs();
		if (!loadCommonArgs(exportArgs, true)) {
			return;
		}
		exportArgs.setTable("ADDRESS2");
		exportArgs.setExportDir(this.getTestData().getDfsTestDir() + "/sqoop/ADDRESS");

		// Off Windows, an export first runs with only the HSQLDB jar on libjars; the export below
		// adds ADDRESS2.jar.
		if (!this.isWindow()) {
			sqoop.sqoopExport(null, exportArgs);
		}

		setLibjars(exportArgs, jarDir + "/" + jarFile);

		sqoop.sqoopExport(null, exportArgs);
	}

	/**
	 * Always puts the HSQLDB jar from the test directory on the path, and appends jarPath after a
	 * ',' separator when one is given.
	 */
	private void setLibjars(SqoopCommonArgs inputArgs, String jarPath) {
		String testDir = this.getTestData().getTestDir();
		String libjars = testDir + "/hsqldb-1.8.0.10.jar";
		if (jarPath != null) {
			libjars = libjars + "," + jarPath;
		}
		inputArgs.setLibjars(libjars);
	}

	/**
	 * Returns false only when sample_jdbcUrl is unset. A null user or password is passed through
	 * as given. Database-level callers get the HsqldbManager connect manager; all others get the
	 * org.hsqldb.jdbcDriver driver class. In both cases libjars is set to the HSQLDB jar alone,
	 * and callers that need a generated jar call setLibjars again with the full list.
	 */
	private boolean loadCommonArgs(SqoopCommonArgs commonArgs, boolean bDatabaseLevel) {
		String jdbcUrl = this.getProperty("sample_jdbcUrl");
		String jdbcUser = this.getProperty("sample_jdbcUser");
		String jdbcPassword = this.getProperty("sample_jdbcPassword");
		if (jdbcUrl == null) {
			return false;
		}

		commonArgs.setConnect(jdbcUrl);
		commonArgs.setUsername(jdbcUser);
		commonArgs.setPassword(jdbcPassword);

		if (bDatabaseLevel) {
			commonArgs.setConnectManager("org.apache.sqoop.manager.HsqldbManager");
		} else {
			commonArgs.setDriver("org.hsqldb.jdbcDriver");
		}

		setLibjars(commonArgs, null);

		return true;
	}
}
