/*
 * Minimal log sink taking a plugin ID, a message and an optional exception.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpLog {
	void log(String pluginID, String msg, Throwable exception);
}
