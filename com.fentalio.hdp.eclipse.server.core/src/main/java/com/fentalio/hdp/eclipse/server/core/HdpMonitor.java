/*
 * Adapts an Eclipse IProgressMonitor to the engine's IHdpMonitor interface, forwarding each call
 * only when a monitor was given.
 */
package com.fentalio.hdp.eclipse.server.core;

import com.fentalio.hdp.eclipse.server.common.IHdpMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class HdpMonitor implements IHdpMonitor { 
	private IProgressMonitor progressMonitor;

	public HdpMonitor(IProgressMonitor monitor) {
		progressMonitor = monitor;
	}

	public boolean isCanceled() {
		// With no monitor the adapter reports not canceled and ignores progress calls.
		if (progressMonitor != null)
			return progressMonitor.isCanceled();
		return false;
	}

	public void beginTask(String name, int totalWork) {
		if (progressMonitor != null)
			progressMonitor.beginTask(name, totalWork);
	}

	public void subTask(String name) {
		if (progressMonitor != null)
			progressMonitor.subTask(name);
	}

	public void worked(int work) {
		if (progressMonitor != null)
			progressMonitor.worked(work);
	}

	@Override
	public Object getObject() {
		// Returns the wrapped monitor itself, which may be null.
		return progressMonitor;
	}
}
