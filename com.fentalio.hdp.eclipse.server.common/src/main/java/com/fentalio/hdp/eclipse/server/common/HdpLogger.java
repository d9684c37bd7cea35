/*
 * Abstract logger front end that passes each call, together with the subclass's IHdpLog, to a file
 * logger. The constructor creates that file logger through IHdpCommon.API.
 */
package com.fentalio.hdp.eclipse.server.common;

public abstract class HdpLogger {
	/**
	 * Level codes passed as the type argument, running from 0 (SEVERE) to 4 (DEBUG).
	 */
	public static final byte SEVERE = 0;
	public static final byte WARNING = 1;
	public static final byte INFO = 2;
	public static final byte FINEST = 3;
	public static final byte DEBUG = 4;

	private IHdpFileLogger fileLogger;

	protected abstract IHdpLog getLog();

	public HdpLogger(String pluginName, String appName) {
		fileLogger = IHdpCommon.API.createFileLogger(pluginName, appName);
	}

	public void log(byte type, String methodName, String message) {
		log(type, methodName, message, null);
	}

	public void log(byte type, String methodName, String message, Throwable e) {
		// getLog is called on every log call, so a subclass can return a different sink each time.
		IHdpLog l = getLog();
		fileLogger.log(l, type, methodName, message, e);
	}

	/**
	 * Reports the file logger's single enabled flag; there is no check per level.
	 */
	public boolean isTraceEnabled() {
		return fileLogger.isLogEnabled();
	}
}
