/*
 * Delegate contract behind HdpConfigurationPropertyTester, taking PropertyTester.test's four
 * arguments.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

public interface IHdpConfigurationPropertyTester {

	boolean test(Object receiver, String property, Object[] args, Object expectedValue) ;	
}
