package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * Wizard fragment depicting the settings of a runtime, specifically an hadoop runtime
 * 
 */
abstract class RuntimeWizardFragment extends WizardFragment {
	private final static transient HdpUILogger logger = new HdpUILogger(RuntimeWizardFragment.class);
	private IRuntimeWorkingCopy runtimeWorkingCopy;
	private RuntimeComposite runtimeComposite;
	private String fragmentName;

	/**
	 * Creates this fragment with the specified name
	 * 
	 * @param name
	 *            The name of the fragment, used in the trace messages
	 */
	public RuntimeWizardFragment(String name) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", name);
		fragmentName=name;
	}

	/**
	 * Set the selected runtime
	 * 
	 * @param newRuntime
	 */
	final void setRuntimeWorkingCopy(IRuntimeWorkingCopy newRuntime) {
		logger.log(HdpLogger.FINEST, "setRuntime", fragmentName + "set runtime: "+(newRuntime!=null));
		runtimeWorkingCopy = newRuntime;
	}

	// Overriden templates methods
	// --
	/**
	 * Overridden to track when the template method is called and what is
	 * returned
	 * 
	 * @see org.eclipse.wst.server.ui.wizard.WizardFragment#hasComposite()
	 */
	public boolean hasComposite() {
		logger.log(HdpLogger.FINEST, "hasComposite", fragmentName+": return true");
		// Every fragment supplies a page.
		return true;
	}

	/**
	 * Overriden to validate the fragment's (@link
	 * {@link RuntimeSetupComposite}) contents (i.e. the way entered values are
	 * valid)
	 * 
	 * @see org.eclipse.wst.server.ui.wizard.WizardFragment#isComplete()
	 */
	public boolean isComplete() {

		logger.log(HdpLogger.FINEST, "isComplete", "start");
		// The fragment stays incomplete until both the runtime and its page exist; after that, the
		// page's isValid decides.
		if (runtimeWorkingCopy == null) {
			logger.log(HdpLogger.FINEST, "isComplete", fragmentName+": runtime == null");
			return false;
		}
		if (runtimeComposite == null) {
			logger.log(HdpLogger.FINEST, "isComplete", fragmentName+": _runtimeComposite == null");
			return false;
		}
		boolean result = runtimeComposite.isValid();
		logger.log(HdpLogger.FINEST, "isComplete", fragmentName+": end with "+result);
		return result;
	}

	/**
	 * Creates the appropriate wizard fragment composite UI
	 * 
	 * 
	 * @see org.eclipse.wst.server.ui.wizard.WizardFragment#createComposite(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.wst.server.ui.wizard.IWizardHandle)
	 */
	public Composite createComposite(Composite parent, IWizardHandle handle) {
		logger.log(HdpLogger.FINEST, "createComposite", fragmentName+": start");

		// The composite is kept so that enter, isComplete and performFinish can use it.
		runtimeComposite = createRuntimeComposite(parent, handle);
		logger.log(HdpLogger.FINEST, "createComposite", fragmentName+": end");
		return runtimeComposite;
	}

	public abstract RuntimeComposite createRuntimeComposite(Composite parent, IWizardHandle handle);

	/**
	 * Overriden onwards since the _runtimeComposite must support the new runtime
	 * instance
	 * 
	 * @see org.eclipse.wst.server.ui.wizard.WizardFragment#enter()
	 */
	public void enter() {
		logger.log(HdpLogger.FINEST, "enter", fragmentName+": start");
		if (runtimeComposite != null) {
			// The wizard may change the runtime between visits, so it is pushed into the page on
			// every entry, before validation.
			runtimeComposite.setRuntime(runtimeWorkingCopy);
			runtimeComposite.validate();
		}

		logger.log(HdpLogger.FINEST, "enter", fragmentName+": end");
	}

	/**
	 * Overridden to trace when the fragment is left
	 */
	public void exit() {
		logger.log(HdpLogger.FINEST, "exit", fragmentName+": start");
		logger.log(HdpLogger.FINEST, "exit", fragmentName+": end");
	}

	/**
	 * Overriden to return an empty list (since here we have no inheriting
	 * children)
	 * 
	 * @see org.eclipse.wst.server.ui.wizard.WizardFragment#getChildFragments()
	 */
	public List<WizardFragment> getChildFragments() {
		logger.log(HdpLogger.FINEST, "getChildFragments", fragmentName+": start");
		// A fresh empty list is returned on every call.
		return new ArrayList<WizardFragment>();
	}

	/**
	 * Saves the runtime configuration and then the runtime when the wizard
	 * finishes
	 * 
	 * @throws CoreException
	 */
	@Override
	@SuppressWarnings("restriction")
	public void performFinish(IProgressMonitor monitor) throws CoreException {

		// If the page was never created, nothing is saved.
		if (runtimeComposite == null) {
			return;
		}

		try {
			logger.log(HdpLogger.FINEST, "performFinish",
					"start, save runtime confuration");
			// save the runtime configuration
			runtimeComposite.hdpRuntime.getHdpRuntimeConfigurationWorkingCopy().saveConfiguration();

			logger.log(HdpLogger.FINEST, "performFinish", "Save runtime");
			runtimeWorkingCopy.save(true, monitor);
			logger.log(HdpLogger.FINEST, "performFinish", "ende");

		} catch (Exception e1) {
			logger.log(HdpLogger.SEVERE,
					"performFinish",
					"Fail to save runtime confuration: "
							+ e1.getMessage());
			throw new CoreException(new Status(IStatus.ERROR,
					"com.fentalio.hdp.eclipse.server.core", 0, NLS.bind(
							Messages.RuntimeWizardFragment_errorSaveCustomizedConfig,
							e1.getMessage()), e1));
		}
	}

}
