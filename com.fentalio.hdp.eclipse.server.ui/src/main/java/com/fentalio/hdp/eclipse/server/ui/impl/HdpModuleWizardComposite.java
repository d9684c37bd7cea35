/*
 * Shows the module settings as a wizard page and reports the server's module validation to the
 * wizard. The constructor builds a titled form with a DatabaseModuleComposite in its body.
 * setServer hands that inner composite the server's configuration working copy and reloads it.
 * isValid and validate both judge serverCopy.validateModules(): the first returns a boolean for
 * page completion, and the second shows a message of matching severity on the wizard handle.
 * Errors during construction and loading are logged, not rethrown, so the wizard keeps running.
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

class HdpModuleWizardComposite extends ServerComposite {
	private final static transient HdpUILogger logger = new HdpUILogger(
			HdpModuleWizardComposite.class);

	private DatabaseModuleComposite moduleComposite;

	HdpModuleWizardComposite(Composite parent, IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);
		// Any Throwable is caught, so a failure leaves moduleComposite null; a later setServer
		// call then throws, and its own catch logs that.
		try {
			form.setText(Messages.EditorPartHdpModule_PageTitle);

			moduleComposite = new DatabaseModuleComposite(editorPart);
			moduleComposite.createComposite(toolkit, form.getBody());

			// Lays out the form again now that the body holds the new controls.
			form.reflow(true);
		} catch (Throwable th) {
			logger.log(HdpLogger.SEVERE, "CONSTRUCT",
					"Fail to create Composite" + th.getMessage(), th);
		}
	}

	@Override
	public final boolean isValid() {
		// With no working copy the page can never be complete.
		if (serverCopy == null) {
			return false;
		}
		IStatus taskStatus = null;
		// A null status counts as valid; any other non-OK severity fails the page. For example, a
		// WARNING status gives false here, while validate() shows it only as a warning.
		if ((taskStatus = serverCopy.validateModules()) != null
				&& taskStatus.getSeverity() != IStatus.OK) {
			return false;
		}
		return true;
	}

	@Override
	public final void validate() {
		if (serverCopy == null) {
			// With no working copy the message text is cleared but the message type is still set
			// to ERROR.
			handle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.INFO, "validate",
					"end with hdp server working copy null");
			return;
		}
		logger.log(HdpLogger.INFO, "validate", "server working copy");
		IStatus status = serverCopy.validateModules();
		// These defaults are used only for the log line when validateModules() returns null.
		String code = Integer.toString(IStatus.OK);
		String message = "null";
		if (status != null) {
			code = Integer.toString(status.getSeverity());
			message = status.getMessage();
		}
		logger.log(HdpLogger.INFO, "validate",
				"server working status was (" + code + ")" + message);
		// Null or OK clears the message, WARNING shows the status text as a warning, and every
		// other severity shows it as an error.
		if (status == null || status.isOK()) {
			handle.setMessage("", IMessageProvider.NONE);
		} else if (status.getSeverity() == IStatus.WARNING) {
			handle.setMessage(status.getMessage(),
					IMessageProvider.WARNING);
		} else {
			logger.log(HdpLogger.INFO, "validate", "set error");
			handle.setMessage(status.getMessage(), IMessageProvider.ERROR);
		}

		// Runs once after whichever message branch was taken.
		handle.update();
		logger.log(HdpLogger.FINEST, "validate", "end");
	}

	@Override
	public final void setServer(IServerWorkingCopy server) {
		// The superclass runs first, so the null and disposed checks below see the new server.
		super.setServer(server);
		if (serverCopy == null) {
			return;
		}
		// Touching a disposed SWT widget throws, so a closed page is skipped.
		if (isDisposed()) {
			return;
		}
		logger.log(HdpLogger.FINEST, "setServer", "start");
		try {
			logger.log(HdpLogger.FINEST, "setServer", "createControl");

			// The inner composite gets the server's configuration working copy, not the server
			// itself, before init() and reload().
			moduleComposite.setConfiguration(serverCopy
					.getHdpServerConfigurationWorkingCopy());
			moduleComposite.init();
			moduleComposite.reload();

		} catch (Throwable th) {
			logger.log(HdpLogger.SEVERE, "setServer",
					"Fail to load" + th.getMessage(), th);
		}

		logger.log(HdpLogger.FINEST, "setServer", "end");
	}

}
