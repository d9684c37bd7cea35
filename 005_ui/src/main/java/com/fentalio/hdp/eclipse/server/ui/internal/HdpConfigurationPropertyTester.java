package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester that hands every test to a delegate made by the UI composite at construction
 * time.
 */
public class HdpConfigurationPropertyTester extends PropertyTester {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpConfigurationPropertyTester.class);
	private IHdpConfigurationPropertyTester delegate = HdpUIPlugin.getUIComposite().createHdpConfigurationPropertyTester();
	
	public HdpConfigurationPropertyTester() {
		logger.log((byte) 3, "CONSTRUCT", "");
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		logger.log((byte) 3, "test", "");
		// The result comes only from the delegate.
		return delegate.test(receiver, property, args, expectedValue);
	}

}
