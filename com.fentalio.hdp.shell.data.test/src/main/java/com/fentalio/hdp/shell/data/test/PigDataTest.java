/*
 * Runs two Pig scripts from the uploaded DFS resource tree and prints each output. The tree's full
 * URI is passed as the PATH parameter, and the second run adds -useHCatalog. The test is skipped
 * unless pig_enable is "true" and hadoop_defaultFS is set.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IPig;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Test;

public class PigDataTest extends AbstractDataTest{

	@Test
	public void pig( ) throws Exception {
		
		// Any value other than exactly "true" turns the test off.
		boolean enable = getProperty("pig_enable", "false").equals("true");
		if( ! enable ){
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String defaultFs = getProperty("hadoop_defaultFS");
		if( defaultFs == null ){
			
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String path = defaultFs + dfsResourceDir;
		
		IPig pig = getShell().createPig();
		
		StringWriter output = new StringWriter();
		
		pig.pigFile(output, new Options(new String[]{"-param", "PATH=" + path}), path + "/pig/student.pig" );
		String str = output.toString();
		System.out.println( str );
		
		output = new StringWriter();
		pig.pigFile(output, new Options(new String[]{"-useHCatalog", "-param", "PATH=" + path}), path + "/pig/employee_detail.pig" );
		str = output.toString();
		System.out.println( str );
	}	
}
