/*
 * Prints every entry of the inherited skip list. It is listed last in the suite, so the list holds
 * the entries added by the earlier tests.
 */
package com.fentalio.hdp.shell.data.test;

import org.junit.Test;

public class FinishDataTest extends AbstractDataTest{
	
	@Test
	public void finish() throws Exception {
		
		System.out.println("Skip Test Cases:");
		for( String testCase : skipTestList )
			System.out.println( testCase );
	}
}
