/*
 * Checks the command lines built for hive, beeline, hcat and impala-shell from their argument
 * objects. Each command prints one line to the output writer.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;

import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.input.HcatArg;
import com.fentalio.hdp.shell.command.input.HiveConfs;
import com.fentalio.hdp.shell.command.input.ImpalaArgs;

import java.io.StringWriter;

import org.junit.Test;

public class HiveToolsTest extends ToolTestBase {
	@Test
	public void hiveAndBeeline() throws Exception {
		IHive hive = shell.createHive();
		HiveConfs conf = new HiveConfs();
		conf.set("hive.cli.print.header", "true");
		StringWriter output = new StringWriter();
		// Both commands write to the same writer, so the expected text is the two lines in the
		// order of the calls.
		hive.hiveExec(output, conf, "show tables");
		// The URL must be set before beelineFile for it to appear as -u.
		hive.setJDBCUrl("jdbc:hive2://localhost:10000");
		hive.beelineFile(output, null, "query.sql");
		assertEquals("hive -hiveconf hive.cli.print.header=true -e show tables\n"
				+ "beeline -u jdbc:hive2://localhost:10000 -f query.sql\n", output.toString());
	}

	@Test
	public void hcat() throws Exception {
		HcatArg arg = new HcatArg();
		arg.setGroup("users");
		StringWriter output = new StringWriter();
		shell.createHcat().hcatExec(output, arg, "show tables");
		// -e and the statement come before -g, even though the group was set first.
		assertEquals("hcat -e show tables -g users\n", output.toString());
	}

	@Test
	public void impala() throws Exception {
		ImpalaArgs args = new ImpalaArgs();
		args.setDatabase("sales");
		StringWriter output = new StringWriter();
		shell.createImpala().impalaQuery(output, args, "select name from orders");
		// -d and the database come before -q and the query.
		assertEquals("impala-shell -d sales -q select name from orders\n", output.toString());
	}
}
