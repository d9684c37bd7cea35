/*
 * Adapts Eclipse's PropertyTester extension to a configuration tester built by the UI composite,
 * logging each test at FINEST level and returning the delegate's answer unchanged.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import org.eclipse.core.expressions.PropertyTester;

public class HdpConfigurationPropertyTester extends PropertyTester {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpConfigurationPropertyTester.class);
	/**
	 * Created by the field initializer, before the constructor body logs.
	 */
	private IHdpConfigurationPropertyTester delegate = HdpUIPlugin.getUIComposite().createHdpConfigurationPropertyTester();
	
	public HdpConfigurationPropertyTester() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		logger.log(HdpLogger.FINEST, "test", "");
		return delegate.test(receiver, property, args, expectedValue);
	}

}
