/*
 * Implements IHdpServerSetup by passing each call to the HdpServerDelegate it was built with,
 * which gives a created server delegate read access to the runtime configuration and write access
 * to server attributes.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;

public class HdpServerSetup implements IHdpServerSetup {
	private HdpServerDelegate delegate;
	
	HdpServerSetup(HdpServerDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration() {
		// Goes through the server's runtime adapter; getHdpRuntime returns null when the server
		// has no runtime.
		return delegate.getHdpRuntime().getHdpRuntimeConfiguration();
	}

	@Override
	public void setAttribute(String attr, String value ) {
		delegate.putAttribute(attr, value);
	}
	
	@Override
	public void setAttribute(String attr, int value) {
		delegate.putAttribute(attr, value);
	}
}
