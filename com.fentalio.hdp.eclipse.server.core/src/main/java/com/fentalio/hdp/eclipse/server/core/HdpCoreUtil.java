/*
 * Translates status and exception objects between the engine's HdpStatus and HdpException types
 * and Eclipse's IStatus and CoreException, tagging converted Eclipse statuses with this plugin's
 * id. All three conversions normalize severity the same way: the five IStatus severities pass
 * through unchanged, any other value becomes ERROR, and code, message and exception are copied
 * across as they are.
 */
package com.fentalio.hdp.eclipse.server.core;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class HdpCoreUtil {
	/**
	 * Returns a status that represents the given HdpStatus object.
	 * @param status
	 */

	public static IStatus toStatus(HdpStatus status) {
		// A null input yields null rather than a Status.
		if (status == null)
			return null;
		int severity = status.getSeverity();
		// ERROR is the fallback: for example a severity of 3, which matches none of OK 0, INFO 1,
		// WARNING 2, ERROR 4 or CANCEL 8, comes out as ERROR.
		int newSeverity = IStatus.ERROR;
		if (severity == IStatus.CANCEL)
			newSeverity = IStatus.CANCEL;
		else if (severity == IStatus.ERROR)
			newSeverity = IStatus.ERROR;
		else if (severity == IStatus.INFO)
			newSeverity = IStatus.INFO;
		else if (severity == IStatus.OK)
			newSeverity = IStatus.OK;
		else if (severity == IStatus.WARNING)
			newSeverity = IStatus.WARNING;

		return new Status(newSeverity, HdpCorePlugin.PLUGIN_ID, status.getCode(), status.getMessage(), status.getException());
	}

	/**
	 * Converts a CoreException into a HdpException.
	 * @param e
	 */
	public static HdpException toHdpException(CoreException e) {
		// Only the exception's status is converted, and e and its status are dereferenced
		// directly, so neither may be null.
		IStatus status = e.getStatus();
		int severity = status.getSeverity();
		int newSeverity = IStatus.ERROR;
		if (severity == IStatus.CANCEL)
			newSeverity = IStatus.CANCEL;
		else if (severity == IStatus.ERROR)
			newSeverity = IStatus.ERROR;
		else if (severity == IStatus.INFO)
			newSeverity = IStatus.INFO;
		else if (severity == IStatus.OK)
			newSeverity = IStatus.OK;
		else if (severity == IStatus.WARNING)
			newSeverity = IStatus.WARNING;

		// The Eclipse status's plugin id is dropped, as the HdpStatus constructor used here takes
		// none.
		HdpStatus hdpStatus = new HdpStatus(newSeverity, status.getCode(), status.getMessage(), status.getException());
		return new HdpException(hdpStatus);
	}

	/**
	 * Converts a HdpException into a CoreException.
	 * @param e
	 */
	public static CoreException toCoreException(HdpException e) {
		HdpStatus status = e.getStatus();
		int severity = status.getSeverity();
		int newSeverity = IStatus.ERROR;
		if (severity == IStatus.CANCEL)
			newSeverity = IStatus.CANCEL;
		else if (severity == IStatus.ERROR)
			newSeverity = IStatus.ERROR;
		else if (severity == IStatus.INFO)
			newSeverity = IStatus.INFO;
		else if (severity == IStatus.OK)
			newSeverity = IStatus.OK;
		else if (severity == IStatus.WARNING)
			newSeverity = IStatus.WARNING;

		IStatus coreStatus = new Status(newSeverity, HdpCorePlugin.PLUGIN_ID, status.getCode(), status.getMessage(), status.getException());
		return new CoreException(coreStatus);
	}

}
