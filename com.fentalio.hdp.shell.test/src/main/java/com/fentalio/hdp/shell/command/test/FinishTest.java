package com.fentalio.hdp.shell.command.test;

import org.junit.Test;

/**
 * Prints the skipped test cases.
 * If a test can not run due to lacking of some resources, it is recorded by AbstractTest.addSkipTest(Class<?> clazz, String method)
 */
public class FinishTest extends AbstractShellTest{
		
	@Test
	public void finish() throws Exception {
		System.out.println("Skip Test Cases:");
		for(String testCase : skipTestList){
			System.out.println(testCase);
		}
	}
}
