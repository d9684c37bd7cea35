/*
 * Calls pigBridf on the Pig command of the shell and prints what it writes, with no assertion. The
 * test is skipped unless pig_enable equals "true", defaulting to "false".
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IPig;

import java.io.StringWriter;

import org.junit.Test;

public class PigTest extends AbstractShellTest{
	@Test
	public void pigTest() throws Exception{
		//check required components is ready to use
		boolean enable=getProperty("pig_enable", "false").equals("true");
		if(!enable){
			addSkipTest(getClass(),null);
			return;
		}
		
		IPig pig=getShell().createPig();
		
		StringWriter output=new StringWriter();
		pig.pigBridf(output);
		String result=output.toString();
		System.out.println(result);
	}
}
