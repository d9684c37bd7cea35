/*
 * Runs the Accumulo version and info commands through the shell and prints their output. The test
 * is skipped unless accumulo_enable is exactly "true".
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IAccumulo;

import org.junit.Test;

public class AccumuloTest extends AbstractShellTest {

	@Test
	public void accumuloTest() throws Exception {
		boolean enable = getProperty("accumulo_enable", "false").equals("true");
		if(!enable){
			addSkipTest(this.getClass(), null);
			return;
		}
		IAccumulo accumulo = getShell().createAccumulo();
		String ver = accumulo.version();
		System.out.println(ver);	
		String info = accumulo.info();
		System.out.println(info);
	}
}
