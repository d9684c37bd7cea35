package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpStatus;

/**
 * Runnable that keeps either the status from execute or the exception it threw. Exactly one of
 * them is set after run returns normally. Both are null if run has not been called.
 */
abstract class AsyncStatusTask implements Runnable {
	private HdpStatus _status;
	private Exception _exception;

	/**
	 * Constructor for AsyncStatusTask
	 */
	public AsyncStatusTask() {
		super();
	}

	/**
	 * @return HdpStatus
	 * @throws Exception
	 */
	public abstract HdpStatus execute() throws Exception;

	/**
	 * Returns the status.
	 * 
	 * @return HdpStatus
	 */
	public final HdpStatus getStatus() {
		return _status;
	}

	/**
	 * Returns the exception;
	 * 
	 * @return Exception
	 */
	public final Exception getException() {
		return _exception;
	}

	/**
	 * @see Runnable#run()
	 */
	@Override
	public void run() {
		try {
			_status = execute();
		} catch (Exception e) {
			_exception = e;
		}
	}

}
