/*
 * Holds the status last passed to onFinish; getStatus returns null until then.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import org.eclipse.core.runtime.IStatus;

public class HdpRunnableStatusListener {
	private IStatus status;

	public IStatus getStatus() {
		return status;
	}

	public void onFinish(IStatus status) {
		this.status = status;
	}
}
