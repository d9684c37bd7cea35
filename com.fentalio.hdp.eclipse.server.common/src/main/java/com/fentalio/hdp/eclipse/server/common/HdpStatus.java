/*
 * Status record holding a severity, a code, a message and an optional exception, with no setters.
 * HdpException wraps one of these.
 */
package com.fentalio.hdp.eclipse.server.common;

public class HdpStatus {
	/**
	 * Apart from OK, which is 0, the severities are distinct bit values: 1, 2, 4 and 8.
	 */
	public static final int OK = 0;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 4;
	public static final int CANCEL = 8;

	/**
	 * Shared instances with code 0 and no message or exception.
	 */
	public static final HdpStatus OK_STATUS = new HdpStatus(HdpStatus.OK, 0, null, null);
	public static final HdpStatus CANCEL_STATUS = new HdpStatus(HdpStatus.CANCEL, 0, null, null);

	private int severity;
	private int code;
	private String message;
	private Throwable exception;

	public HdpStatus(int severity, int code, String message, Throwable exception) {
		this.severity = severity;
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	/**
	 * The code is left at its default of 0.
	 */
	public HdpStatus(int severity, String message, Throwable exception) {
		this.severity = severity;
		this.message = message;
		this.exception = exception;
	}

	public int getSeverity() {
		return severity;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}

}
