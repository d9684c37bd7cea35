/*
 * Wraps a server-tools wizard page for configuring a runtime around a delegate made by the UI
 * composite. Each wizard lifecycle call is forwarded to the delegate together with the runtime
 * working copy read from the task model, mostly with FINEST logging around it. The delegate is
 * created in the constructor with a handle adapter lacking a wizard handle, and createComposite
 * later gives it a new adapter holding the real one.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

public class HdpRuntimeWizardFragment extends WizardFragment {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpRuntimeWizardFragment.class);
	/**
	 * Set once in the constructor; every method dereferences it.
	 */
	protected IHdpRuntimeWizardFragment _wizardFragment = null;

	public HdpRuntimeWizardFragment(){
		super();
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");

		// No wizard handle exists at construction, so the adapter receives null for it.
		_wizardFragment = HdpUIPlugin.getUIComposite().createHdpRuntimeWizardFragment(
				new WizardHandleAdapter(null, this));
	}
	
	public boolean hasComposite() {
		return _wizardFragment.hasComposite(getRuntime());
	}

	public boolean isComplete() {
  		logger.log(HdpLogger.FINEST, "isComplete", "start");
		return _wizardFragment.isComplete(getRuntime());
	}

	public Composite createComposite(Composite parent, IWizardHandle wizard) {
  		logger.log(HdpLogger.FINEST, "createComposite", "start");
  		
		// A fresh adapter wraps the real wizard handle for the delegate's widgets.
		WizardHandleAdapter wizardHandleAdapter = new WizardHandleAdapter(wizard, this);
		return _wizardFragment.createComposite(parent, wizardHandleAdapter, getRuntime());
	}

	public void enter() {
  		logger.log(HdpLogger.FINEST, "enter", "start");
		_wizardFragment.enter(getRuntime());
  		logger.log(HdpLogger.FINEST, "enter", "end");
	}

	public void exit() {
  		logger.log(HdpLogger.FINEST, "exit", "start");
		_wizardFragment.exit(getRuntime());
  		logger.log(HdpLogger.FINEST, "exit", "end");
	}

	public List getChildFragments() {
  		logger.log(HdpLogger.FINEST, "getChildFragments", "start");
		return _wizardFragment.getChildFragments(getRuntime());
	}

	public void performFinish(IProgressMonitor monitor) throws CoreException {
		// The base finish runs first, then the delegate finishes against the same runtime.
		super.performFinish(monitor);
		_wizardFragment.performFinish(getRuntime(), monitor);
	}

	public void updateChildFragments() {
  		logger.log(HdpLogger.FINEST, "updateChildFragments", "start");
		// Base bookkeeping runs before the delegate reacts to child state changes.
		super.updateChildFragments();
		_wizardFragment.updateChildFragments();
  		logger.log(HdpLogger.FINEST, "updateChildFragments", "end");
	}
	
	private IRuntimeWorkingCopy getRuntime() {
		TaskModel model = getTaskModel();
		// Before a task model is set, the delegate receives a null runtime.
		if (model == null)
			return null;
		// The cast assumes the object stored under TASK_RUNTIME is a runtime working copy.
		return (IRuntimeWorkingCopy) model.getObject(TaskModel.TASK_RUNTIME);
	}

}
