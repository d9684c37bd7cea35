/*
 * Base wizard fragment for one named tab page. Subclasses supply createPage, and this class keeps
 * the page it creates and the server working copy. setServer stores the copy, and createComposite
 * builds the page through createPage. enter pushes the stored copy into the page and revalidates
 * it, and isComplete asks the page's isValid. The fragment never has child fragments.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

abstract class HdpWizardFragment extends WizardFragment {
	private final static transient HdpUILogger logger = new HdpUILogger(
			HdpWizardFragment.class);

	/**
	 * Set only by createComposite, so isComplete returns false and enter does nothing before the
	 * page exists.
	 */
	private ServerComposite composite;
	/**
	 * Used only to label log lines.
	 */
	private String tabName;

	public HdpWizardFragment(String name) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.tabName = name;
	}

	/**
	 * Set through setServer before the page is shown. A null value keeps isComplete false.
	 */
	private IServerWorkingCopy serverWorkingCopy;

	public abstract ServerComposite createPage(final Composite parent,
			final IWizardHandle wizardHandle);

	final void setServer(IServerWorkingCopy server) {
		logger.log(HdpLogger.FINEST, "setServer", "");
		serverWorkingCopy = server;
	}

	@Override
	public boolean hasComposite() {
		logger.log(HdpLogger.FINEST, "hasComposite", this.tabName
				+ ": return true");
		return true;
	}

	@SuppressWarnings("restriction")
	@Override
	public boolean isComplete() {
		logger.log(HdpLogger.FINEST, "isComplete", "start");
		if (serverWorkingCopy == null) {
			logger.log(HdpLogger.FINEST, "isComplete", this.tabName
					+ ": runtime == null");
			return false;
		}
		if (composite == null) {
			logger.log(HdpLogger.FINEST, "isComplete", this.tabName
					+ ": _runtimeComposite == null");
			return false;
		}
		boolean res = this.composite.isValid();
		logger.log(HdpLogger.FINEST, "isComplete", this.tabName
				+ ": end with " + res);
		return res;
	}

	@SuppressWarnings("restriction")
	@Override
	public Composite createComposite(final Composite parent,
			final IWizardHandle wizardHandle) {
		logger.log(HdpLogger.FINEST, "createComposite", this.tabName
				+ ": start");
		// The subclass builds the page, and it is kept for enter and isComplete.
		this.composite = createPage(parent, wizardHandle);
		logger.log(HdpLogger.FINEST, "createComposite", this.tabName + ": end");
		return this.composite;
	}

	@Override
	public void enter() {
		logger.log(HdpLogger.FINEST, "enter", this.tabName + ": start");
		if (this.composite != null) {

			// Every time the page is entered, the stored copy is passed in again and validate()
			// refreshes the wizard message.
			this.composite.setServer(this.serverWorkingCopy);
			this.composite.validate();
		}
		logger.log(HdpLogger.FINEST, "enter", this.tabName + ": end");
	}

	@Override
	public void exit() {
		logger.log(HdpLogger.FINEST, "exit", this.tabName + ": start");
		// do nothing
		logger.log(HdpLogger.FINEST, "exit", this.tabName + ": end");
	}

	@Override
	public List<WizardFragment> getChildFragments() {
		// no child fragments
		return new ArrayList<WizardFragment>();
	}
}
