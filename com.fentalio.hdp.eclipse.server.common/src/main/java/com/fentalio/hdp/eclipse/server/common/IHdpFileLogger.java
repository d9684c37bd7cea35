/*
 * File-backed log sink; each call also receives the IHdpLog to write through, as HdpLogger passes
 * it. The type parameter is an int, which accepts HdpLogger's byte level codes.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpFileLogger {

	void log(IHdpLog log, int type, String methodName, String message, Throwable e);

	boolean isLogEnabled();
}
