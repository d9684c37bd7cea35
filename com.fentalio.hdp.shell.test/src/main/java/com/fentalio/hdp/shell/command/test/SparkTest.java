/*
 * Runs spark-submit with the version flag against the master named by the spark_master property,
 * and passes when the printed banner contains "Welcome to". It skips when the property is unset.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.ISpark;
import com.fentalio.hdp.shell.command.input.SparkSubmitArgs;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class SparkTest extends AbstractShellTest {
	@Test
	public void sparkTest() throws Exception {
		String sparkMaster = getProperty("spark_master");
		if (sparkMaster == null) {
			addSkipTest(this.getClass(), null);
			return;
		}
		ISpark spark = this.getShell().createSpark();

		SparkSubmitArgs arg = new SparkSubmitArgs();
		arg.setMaster(sparkMaster);
		arg.setVersion(true);

		StringWriter output = new StringWriter();
		// The return value is not used; the assertion depends only on the text written to output.
		spark.sparkSubmitReturnExitCode(output, arg);
		String out = output.toString();
		System.out.println(out);
		Assert.assertTrue(out.contains("Welcome to"));

	}
}
