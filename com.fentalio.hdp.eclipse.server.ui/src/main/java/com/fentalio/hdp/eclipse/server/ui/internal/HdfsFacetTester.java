/*
 * Adapts Eclipse's PropertyTester extension to a tester object built by the UI composite: test
 * logs the call at FINEST level and returns whatever that delegate answers for the same four
 * arguments.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import org.eclipse.core.expressions.PropertyTester;

public class HdfsFacetTester extends PropertyTester {
	private static final transient HdpUILogger logger = new HdpUILogger(HdfsFacetTester.class);
	/**
	 * Built per instance by the field initializer, which runs before the constructor body.
	 */
	private IHdfsFacetTester facetTester = HdpUIPlugin.getUIComposite().createHdfsFacetTester();
	
	public HdfsFacetTester() {
		super();
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		logger.log(HdpLogger.FINEST, "test", "");
		return facetTester.test(receiver, property, args, expectedValue);
	}
}
