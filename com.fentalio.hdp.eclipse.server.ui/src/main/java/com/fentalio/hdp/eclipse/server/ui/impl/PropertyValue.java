package com.fentalio.hdp.eclipse.server.ui.impl;

/**
 * The server and client values of one property; a null value means the property is not set on
 * that side.
 */
final class PropertyValue {
	/**
	 * Null means the property is not set on the server side.
	 */
	private String serverValue;
	private String clientValue;

	public final String getServerValue() {
		return this.serverValue;
	}

	public final void setServerValue(String serverValue) {
		this.serverValue = serverValue;
	}

	public final String getClientValue() {
		return this.clientValue;
	}

	public final void setClientValue(String clientValue) {
		this.clientValue = clientValue;
	}

	/**
	 * A value that server and client share is listed before the values of one side.
	 */
	public final boolean isReserved() {
		return isBoth();
	}

	/**
	 * True when the server and the client hold the same value, which is then shown once.
	 */
	public final boolean isBoth() {
		// A null server value never matches, so a property unset on both sides is not "both", and
		// so not reserved.
		return this.serverValue != null && this.serverValue.equals(this.clientValue);
	}

	public String toString() {
		// An unset side prints as the text "null".
		return "server=" + this.serverValue + ", client=" + this.clientValue;
	}
}
