/*
 * Shows the remote node setup as a wizard page and reports the working copy's general validation
 * to the wizard. The constructor builds a titled form with an HdpNodeSetupComposite in its body.
 * setServer passes that inner composite the whole server working copy and reloads it. isValid and
 * validate both judge serverCopy.validate(), one as a completion flag and one as a message with a
 * severity on the wizard handle. Failures while building or loading are logged and swallowed.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;

class HdpNodeSetupWizardComposite extends ServerComposite {
	private static final transient HdpUILogger logger = new HdpUILogger(
			HdpNodeSetupWizardComposite.class);

	private HdpNodeSetupComposite nodeSetupComposite;

	HdpNodeSetupWizardComposite(Composite parent, IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);
		// If building fails, nodeSetupComposite stays null and the NullPointerException it later
		// causes in setServer is caught and logged there.
		try {
			form.setText(Messages.EditorPartHdpNodeSetup_PageTitle);
			nodeSetupComposite = new HdpNodeSetupComposite(editorPart);
			nodeSetupComposite.createComposite(toolkit, form.getBody());

			// Re-lays out the form after the body gained its controls.
			form.reflow(true);
		} catch (Throwable th) {
			logger.log(HdpLogger.SEVERE, "CONSTRUCT",
					"Fail to create Composite" + th.getMessage(), th);
		}
	}

	@Override
	public final boolean isValid() {
		if (serverCopy == null) {
			return false;
		}
		IStatus taskStatus = null;
		// A null status passes and any severity other than OK fails. For example, a WARNING makes
		// the page incomplete, even though validate() reports it only as a warning.
		if ((taskStatus = serverCopy.validate()) != null
				&& taskStatus.getSeverity() != IStatus.OK) {
			return false;
		}
		return true;
	}

	@Override
	public final void validate() {
		if (serverCopy == null) {
			// A missing working copy clears the text but marks the message as an ERROR.
			handle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.INFO, "validate",
					"end with hdp server working copy null");
			return;
		}
		logger.log(HdpLogger.INFO, "validate", "server working copy");
		IStatus status = serverCopy.validate();
		// These defaults only feed the log line when validate() returns null.
		String code = Integer.toString(IStatus.OK);
		String message = "null";
		if (status != null) {
			code = Integer.toString(status.getSeverity());
			message = status.getMessage();
		}
		logger.log(HdpLogger.INFO, "validate",
				"server working status was (" + code + ")" + message);
		// Severity is mapped to the message type: null or OK clears it, WARNING shows a warning,
		// and anything else shows an error.
		if (status == null || status.isOK()) {
			handle.setMessage("", IMessageProvider.NONE);
		} else if (status.getSeverity() == IStatus.WARNING) {
			handle.setMessage(status.getMessage(),
					IMessageProvider.WARNING);
		} else {
			logger.log(HdpLogger.INFO, "validate", "set error");
			handle.setMessage(status.getMessage(), IMessageProvider.ERROR);
		}

		handle.update();
		logger.log(HdpLogger.FINEST, "validate", "end");
	}

	@Override
	public final void setServer(IServerWorkingCopy server) {
		// The superclass is called first so serverCopy reflects the server passed in.
		super.setServer(server);
		if (serverCopy == null) {
			return;
		}
		// Returns early on a disposed widget, because SWT throws on access to disposed controls.
		if (isDisposed()) {
			return;
		}
		logger.log(HdpLogger.FINEST, "setServer", "start");
		try {
			logger.log(HdpLogger.FINEST, "setServer", "createControl");
			// Unlike the module page, this inner composite receives the server working copy
			// itself, then init() and reload() run in that order.
			nodeSetupComposite.setServer(serverCopy);
			nodeSetupComposite.init();
			nodeSetupComposite.reload();

		} catch (Throwable th) {
			logger.log(HdpLogger.SEVERE, "setServer",
					"Fail to load" + th.getMessage(), th);
		}

		logger.log(HdpLogger.FINEST, "setServer", "end");
	}

}
