/*
 * Wizard page composite that shows the external-cluster settings of a server working copy and
 * reports that server's validation to the wizard handle. The constructor titles the inherited form
 * and builds an ExternalClusterEditorComposite in the form body. setServer lets the superclass
 * adapt the given copy, then passes the adapted copy to that editor and initialises and reloads
 * it. Both isValid and validate use serverCopy.validate(): the first gives a yes or no, the second
 * turns the status into a message on the handle. Neither can report a valid page until setServer
 * has stored a copy.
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

class ExternalClusterComposite extends ServerComposite {

	private static final transient HdpUILogger logger = new HdpUILogger(ExternalClusterComposite.class);

	private ExternalClusterEditorComposite externalSetup;

	ExternalClusterComposite(Composite parent, IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);

		// Construction failures are only logged, so the page still appears; if setText throws,
		// externalSetup stays null and the later call in setServer fails inside its own catch.
		try {

			this.form.setText(Messages.EditorPartHdpExternalCluster_PageTitle);

			this.externalSetup = new ExternalClusterEditorComposite(this.editorPart);

			this.externalSetup.createComposite(this.toolkit, this.form.getBody());

			this.form.reflow(true);

		} catch (Throwable t) {
			logger.log(HdpLogger.SEVERE, "CONSTRUCT", "Fail to create Information " + t.getMessage(), t);
		}
	}

	/**
	 * A null status counts as valid, while any severity other than OK, INFO and WARNING included,
	 * makes the page invalid.
	 */
	public final boolean isValid() {
		if (this.serverCopy == null) {
			return false;
		}

		IStatus status = this.serverCopy.validate();
		if ((status != null) && (status.getSeverity() != IStatus.OK)) {
			return false;
		}

		return true;
	}

	/**
	 * A WARNING status is shown as a warning, any other non-OK status as an error, and an OK or
	 * null status clears the message.
	 */
	public final void validate() {
		// With no working copy the handle gets an empty error-level message, and update() is not
		// called.
		if (serverCopy == null) {
			this.handle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.INFO, "validate", "end with hdp server working copy null");
			return;
		}
		logger.log(HdpLogger.INFO, "validate", "server working copy");

		IStatus status = this.serverCopy.validate();
		String st = "null";
		String severity = Integer.toString(IStatus.OK);
		if (status != null) {
			severity = Integer.toString(status.getSeverity());
			st = status.getMessage();
		}
		logger.log(HdpLogger.INFO, "validate", "server working status was (" + severity + ")" + st);
		if ((status != null) && (!status.isOK())) {
			if (status.getSeverity() == IStatus.WARNING) {
				this.handle.setMessage(status.getMessage(), IMessageProvider.WARNING);
			} else {
				logger.log(HdpLogger.INFO, "validate", "set error");
				this.handle.setMessage(status.getMessage(), IMessageProvider.ERROR);
			}
		} else {
			this.handle.setMessage("", IMessageProvider.NONE);
		}
		this.handle.update();

		logger.log(HdpLogger.FINEST, "validate", "end");
	}

	public final void setServer(IServerWorkingCopy copy) {

		super.setServer(copy);

		// super.setServer leaves serverCopy null when copy is null or cannot be adapted, so there
		// is nothing to load.
		if (this.serverCopy == null) {
			return;
		}

		// A disposed page has no live widgets left for the editor to fill.
		if (this.isDisposed()) {
			return;
		}

		logger.log(HdpLogger.FINEST, "setServer", "start");

		try {
			logger.log(HdpLogger.FINEST, "setServer", "createControl");

			// The editor gets the working copy before init and reload run, so both act on the
			// current server.
			this.externalSetup.setServerWorkingCopy(this.serverCopy);
			this.externalSetup.init();
			this.externalSetup.reload();

		} catch (Throwable t) {
			logger.log(HdpLogger.SEVERE, "setServer", "Fail to load" + t.getMessage(), t);
		}

		logger.log(HdpLogger.FINEST, "setServer", "end");
	}

}
