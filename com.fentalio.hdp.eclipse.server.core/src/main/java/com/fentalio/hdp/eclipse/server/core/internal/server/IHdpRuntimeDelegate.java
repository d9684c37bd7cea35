/*
 * Runtime working copy that can also validate itself and fill in default values, with progress
 * reporting.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntimeWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IHdpRuntimeDelegate extends IHdpRuntimeWorkingCopy {
	public IStatus validate();
	public void setDefaults(IProgressMonitor monitor);
}
