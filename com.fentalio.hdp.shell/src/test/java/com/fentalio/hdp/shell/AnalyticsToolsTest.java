/*
 * Runs spark-sql, pig and Rscript through the shell opened by ToolTestBase and checks what each
 * writes to a StringWriter. The Rscript test is skipped when no Rscript is found.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.shell.command.IRscript;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SparkSubmitArgs;

import java.io.StringWriter;

import org.junit.Assume;
import org.junit.Test;

public class AnalyticsToolsTest extends ToolTestBase {
	@Test
	public void sparkSql() throws Exception {
		SparkSubmitArgs args = new SparkSubmitArgs();
		args.setMaster("yarn");
		StringWriter output = new StringWriter();
		shell.createSpark().sparkSql(output, args, file("query.sql", "SELECT 1;\n"), null);
		// Only the end is checked: a newline followed by the query file's text. Anything printed
		// before it may vary.
		assertTrue(output.toString(), output.toString().endsWith("\nSELECT 1;\n"));
	}

	@Test
	public void pigFile() throws Exception {
		StringWriter output = new StringWriter();
		shell.createPig().pigFile(output, new Options("-x", "local"), "wordcount.pig");
		// The whole output must be the command line, with the options placed before the script
		// name.
		assertEquals("pig -x local wordcount.pig\n", output.toString());
	}

	@Test
	public void rscript() throws Exception {
		// command -v prints nothing when Rscript is missing, and Assume then skips the test
		// instead of failing it.
		Assume.assumeTrue(shell.createUnix().command(new Options("-v"), "Rscript").length() > 0);
		IRscript rscript = shell.createRscript();
		rscript.setVanila(true);
		StringWriter output = new StringWriter();
		// The expression has spaces and parentheses, so it is escaped for the shell; 6 * 7 gives
		// 42.
		rscript.execExpression(output, new String[] { shell.createArgment().escape("cat(6 * 7)") });
		assertEquals("42\n", output.toString());
	}
}
