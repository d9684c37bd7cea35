/*
 * Delegate contract that HdfsFacetTester forwards its property tests to.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

public interface IHdfsFacetTester {

	boolean test(Object receiver, String property, Object[] args, Object expectedValue);
}
