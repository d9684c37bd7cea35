package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * Base for tab fragments that wrap one ServerComposite page; subclasses supply the page via
 * createPage.
 */
abstract class HdpWizardFragment extends WizardFragment {
	private final static transient HdpUILogger logger = new HdpUILogger(
			HdpWizardFragment.class);

	private ServerComposite composite;
	/**
	 * Used only to label log lines.
	 */
	private String tabName;

	public HdpWizardFragment(String name) {
		logger.log((byte) 3, "CONSTRUCT", "");
		this.tabName = name;
	}

	private IServerWorkingCopy serverWorkingCopy;

	public abstract ServerComposite createPage(final Composite parent,
			final IWizardHandle wizardHandle);

	final void setServer(IServerWorkingCopy serverW) {
		logger.log((byte) 3, "setServer", "");
		serverWorkingCopy = serverW;
	}

	@Override
	public boolean hasComposite() {
		logger.log((byte) 3, "hasComposite", this.tabName
				+ ": return true");
		return true;
	}

	@SuppressWarnings("restriction")
	@Override
	public boolean isComplete() {
		logger.log((byte) 3, "isComplete", "start");
		if (serverWorkingCopy == null) {
			logger.log((byte) 3, "isComplete", this.tabName
					+ ": runtime == null");
			return false;
		}
		if (composite == null) {
			logger.log((byte) 3, "isComplete", this.tabName
					+ ": _runtimeComposite == null");
			return false;
		}
		boolean res = this.composite.isValid();
		logger.log((byte) 3, "isComplete", this.tabName
				+ ": end with " + res);
		return res;
	}

	@SuppressWarnings("restriction")
	@Override
	public Composite createComposite(final Composite parent,
			final IWizardHandle wizardHandle) {
		logger.log((byte) 3, "createComposite", this.tabName
				+ ": start");
		this.composite = createPage(parent, wizardHandle);
		logger.log((byte) 3, "createComposite", this.tabName + ": end");
		return this.composite;
	}

	/**
	 * The server is pushed into the page on every entry, and the page is revalidated so its
	 * message reflects the current state.
	 */
	@Override
	public void enter() {
		logger.log((byte) 3, "enter", this.tabName + ": start");
		if (this.composite != null) {

			this.composite.setServer(this.serverWorkingCopy);
			this.composite.validate();
		}
		logger.log((byte) 3, "enter", this.tabName + ": end");
	}

	@Override
	public void exit() {
		logger.log((byte) 3, "exit", this.tabName + ": start");
		// do nothing
		logger.log((byte) 3, "exit", this.tabName + ": end");
	}

	@Override
	public List<WizardFragment> getChildFragments() {
		// no child fragments
		List<WizardFragment> list = new ArrayList<WizardFragment>();
		return list;
	}
}
