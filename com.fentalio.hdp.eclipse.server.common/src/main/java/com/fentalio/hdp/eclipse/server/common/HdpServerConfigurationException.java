/*
 * Checked exception for server configuration failures, with an optional wrapped cause.
 */
package com.fentalio.hdp.eclipse.server.common;

public class HdpServerConfigurationException extends Exception {

	public HdpServerConfigurationException(String msg) {
		super(msg);
	}

	public HdpServerConfigurationException(String msg, Exception e) {
		super(msg, e);
	}
}
