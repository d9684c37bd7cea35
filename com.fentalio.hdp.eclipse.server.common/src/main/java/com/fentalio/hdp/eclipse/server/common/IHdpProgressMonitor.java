/*
 * Wraps an IHdpMonitor with keyed progress items and shell output monitoring. It also tracks the
 * current subtask and the first error. Runnables are run under it through execute.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpProgressMonitor extends IShellOutputMonitor {

	IHdpMonitor getHdpMonitor();

	void addItem(IHdpProgressMonitorItem pmItem);

	/**
	 * The replace item is set singly here, while replaceItems takes a whole array.
	 */
	void setReplaceItem(IHdpProgressMonitorItem pmItem);

	void replaceItems(IHdpProgressMonitorItem[] items);

	String getWorkingSubTask();

	String getFirstError();

	void monitorDone();

	void execute(Runnable runnable) throws Exception;
}
