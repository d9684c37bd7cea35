/*
 * Runs Rscript through the shell: it prints the version, then evaluates one expression and expects
 * R's "[1] " vector prefix. It returns without recording a skip when command -v R shows no R.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.command.IRscript;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class RscriptTest extends AbstractShellTest{
	@Test
	public void sparkTest() throws Exception{
		IUnix unix=getShell().createUnix();
		
		String rCmd=unix.command(new Options("-v"),"R");
		if(!rCmd.contains("R")){
			return;
		}
		
		IRscript rscript=getShell().createRscript();

		rscript.setVersion(true);
		StringWriter output=new StringWriter();
		rscript.exec(output);	
		String str=output.toString();
		System.out.println(str);
		
		rscript.setVersion(false);
		output=new StringWriter();
		IArgument argument=shell.createArgment();
		// The expression contains parentheses and a colon, so it is escaped for the shell first.
		rscript.execExpression(output,new String[]{argument.escape("print(sample(1:3))")});
		str=output.toString();
		System.out.println(str);

		Assert.assertTrue(str.contains("[1] "));
	}
}
