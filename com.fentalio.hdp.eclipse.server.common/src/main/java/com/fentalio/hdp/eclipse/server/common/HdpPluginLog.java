/*
 * Adapts an Eclipse ILog to the IHdpLog interface.
 */
package com.fentalio.hdp.eclipse.server.common;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class HdpPluginLog implements IHdpLog {
	private ILog eclipseLog;

	public HdpPluginLog(ILog eclipseLog) {
		this.eclipseLog = eclipseLog;
	}

	/**
	 * Every message is logged with ERROR severity and ERROR code, whatever the caller meant.
	 */
	public void log(String pluginId, String message, Throwable t) {
		eclipseLog.log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, message, t));
	}
}
