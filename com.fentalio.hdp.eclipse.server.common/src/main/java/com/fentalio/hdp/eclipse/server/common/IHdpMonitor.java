/*
 * Minimal progress and cancellation callbacks, plus getObject, which exposes an underlying object.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpMonitor {

	boolean isCanceled();

	void beginTask(String name, int totalWork);

	void subTask(String name);

	void worked(int work);

	Object getObject();

}
