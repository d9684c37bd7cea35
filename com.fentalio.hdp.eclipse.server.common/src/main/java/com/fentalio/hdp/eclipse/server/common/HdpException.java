/*
 * Checked exception that carries an HdpStatus and takes its message from that status.
 */
package com.fentalio.hdp.eclipse.server.common;

public class HdpException extends Exception {

	private HdpStatus status;

	public HdpException(HdpStatus status) {
		// A null status throws NullPointerException here.
		super(status.getMessage());
		this.status = status;
	}

	public HdpStatus getStatus() {
		return status;
	}

}
