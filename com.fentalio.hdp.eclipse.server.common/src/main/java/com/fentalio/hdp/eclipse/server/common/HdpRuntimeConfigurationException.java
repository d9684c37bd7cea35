/*
 * Checked exception for runtime configuration failures, with an optional wrapped cause.
 */
package com.fentalio.hdp.eclipse.server.common;

public class HdpRuntimeConfigurationException extends Exception {

	public HdpRuntimeConfigurationException(String msg) {
		super(msg);
	}

	public HdpRuntimeConfigurationException(String msg, Exception e) {
		super(msg, e);
	}
}
