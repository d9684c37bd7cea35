/*
 * Wizard page composite that edits the settings held in a server's configuration working copy and
 * reports validateHadoop results to the wizard handle. The constructor titles the inherited form
 * and places a HadoopSettingsEditorComposite in its body. setServer lets the superclass adapt the
 * copy, then gives the editor the server's configuration working copy rather than the server copy
 * itself, followed by init and reload. isValid and validate both check
 * serverCopy.validateHadoop(), so this page judges only that part of the server and not the whole
 * server.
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

class HadoopComposite extends ServerComposite {

	private static final transient HdpUILogger logger = new HdpUILogger(HadoopComposite.class);

	private HadoopSettingsEditorComposite hadoopSetup;

	HadoopComposite(Composite parent, IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);

		// A failure here is logged and not thrown; hadoopSetup may then be null, and setServer's
		// use of it ends in its own catch block.
		try {

			this.form.setText(Messages.EditorPartHdpHadoop_PageTitle);

			this.hadoopSetup = new HadoopSettingsEditorComposite(this.editorPart);

			this.hadoopSetup.createComposite(this.toolkit, this.form.getBody());

			this.form.reflow(true);

		} catch (Throwable t) {
			logger.log(HdpLogger.SEVERE, "CONSTRUCT", "Fail to create Composite" + t.getMessage(), t);
		}
	}

	/**
	 * Returns false with no server or with any non-OK severity; a null status is treated as valid.
	 */
	public final boolean isValid() {
		if (this.serverCopy == null) {
			return false;
		}

		IStatus status = this.serverCopy.validateHadoop();
		if ((status != null) && (status.getSeverity() != IStatus.OK)) {
			return false;
		}

		return true;
	}

	/**
	 * Maps the status to the handle message: WARNING becomes a warning, any other non-OK severity
	 * an error, and OK or a null status an empty message.
	 */
	public final void validate() {

		// Without a working copy an empty error message is set and the handle is not updated.
		if (serverCopy == null) {
			this.handle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.INFO, "validate", "end with hdp server working copy null");
			return;
		}

		logger.log(HdpLogger.INFO, "validate", "server working copy");

		IStatus status = serverCopy.validateHadoop();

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

	@Override
	public final void setServer(IServerWorkingCopy copy) {

		super.setServer(copy);

		// No adapted server copy means nothing to hand to the editor.
		if (this.serverCopy == null) {
			return;
		}

		// Skips loading once the widgets have been disposed.
		if (this.isDisposed()) {
			return;
		}

		logger.log(HdpLogger.FINEST, "setServer", "start");

		try {

			logger.log(HdpLogger.FINEST, "setServer", "createControl");

			// The editor works on the configuration working copy taken from the server, and
			// receives it before init and reload.
			this.hadoopSetup.setServerConfigurationWorkingCopy(this.serverCopy.getHdpServerConfigurationWorkingCopy());
			this.hadoopSetup.init();
			this.hadoopSetup.reload();

		} catch (Throwable t) {
			logger.log(HdpLogger.SEVERE, "setServer", "Fail to load " + t.getMessage(), t);
		}

		logger.log(HdpLogger.FINEST, "setServer", "end");
	}

}
