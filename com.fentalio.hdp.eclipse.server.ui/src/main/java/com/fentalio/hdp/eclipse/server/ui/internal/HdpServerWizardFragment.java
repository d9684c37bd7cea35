/*
 * Wraps a server-tools wizard page for configuring a server around a delegate made by the UI
 * composite. Each wizard lifecycle call is forwarded to the delegate with the server working copy
 * taken from the task model, and FINEST logging records entry, exit and results such as the
 * completion flag or child count. The delegate is built in the constructor with a handle adapter
 * that has no wizard handle, and createComposite supplies a new adapter holding the real one.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

public class HdpServerWizardFragment extends WizardFragment {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpServerWizardFragment.class);
	/**
	 * Set once in the constructor; every method dereferences it.
	 */
	protected IHdpServerWizardFragment _wizardFragment = null;
	
	public HdpServerWizardFragment(){
		super();
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");

		// No wizard handle exists at construction, so the adapter receives null for it.
		_wizardFragment = HdpUIPlugin.getUIComposite().createHdpServerWizardFragment(
				new WizardHandleAdapter(null, this));
	}
	
	public boolean hasComposite() {
  		logger.log(HdpLogger.FINEST, "hasComposite", "start");
		// The delegate gets null here if no task model is set yet.
		boolean result = _wizardFragment.hasComposite(getServer());
  		logger.log(HdpLogger.FINEST, "hasComposite", "end with " + result);
		return result;
	}

	public boolean isComplete() {
  		logger.log(HdpLogger.FINEST, "isComplete", "start");
		boolean result = _wizardFragment.isComplete(getServer());
  		logger.log(HdpLogger.FINEST, "isComplete", "end with " + result);
		return result;
	}

	public Composite createComposite(Composite parent, IWizardHandle wizard) {
  		logger.log(HdpLogger.FINEST, "createComposite", "start");
  		
		// A fresh adapter wraps the real wizard handle for the delegate's widgets.
		WizardHandleAdapter wizardHandleAdapter = new WizardHandleAdapter(wizard, this);
		Composite result = _wizardFragment.createComposite(parent, wizardHandleAdapter, getServer());
  		logger.log(HdpLogger.FINEST, "createComposite", "end");
		return result;
	}

	public void enter() {
  		logger.log(HdpLogger.FINEST, "enter", "start");
		_wizardFragment.enter(getServer());
  		logger.log(HdpLogger.FINEST, "enter", "end");
	}

	public void exit() {
  		logger.log(HdpLogger.FINEST, "exit", "start");
		// Reads the server from the task model directly rather than through getServer, so a task
		// model must be set by the time the page exits.
		IServerWorkingCopy server = (IServerWorkingCopy)getTaskModel().getObject(TaskModel.TASK_SERVER);
		_wizardFragment.exit(server);
  		logger.log(HdpLogger.FINEST, "exit", "end");
	}

	public List getChildFragments() {
  		logger.log(HdpLogger.FINEST, "getChildFragments", "start");
  		
		List result = _wizardFragment.getChildFragments(getServer());

  		// Logs -1 when the delegate returns null, keeping that apart from an empty list, which
  		// logs 0.
  		int resultCount = -1;
  		if( null != result ){
  			resultCount = result.size();
  		}
  		
  		logger.log(HdpLogger.FINEST, "getChildFragments", "end with " + resultCount);
		return result;
	}

	public void performFinish(IProgressMonitor monitor) throws CoreException {
		// The base finish runs first, then the delegate finishes against the same server.
		super.performFinish(monitor);
		_wizardFragment.performFinish(getServer(), monitor);
	}

	public void updateChildFragments() {
  		logger.log(HdpLogger.FINEST, "updateChildFragments", "start");
		// Base bookkeeping runs before the delegate reacts to child state changes.
		super.updateChildFragments();
		_wizardFragment.updateChildFragments();
  		logger.log(HdpLogger.FINEST, "updateChildFragments", "end");
	}

	/*
	 * Return Server WorkingCopy if any.
	 * @return server working copy.
	 */
	private IServerWorkingCopy getServer() {
		TaskModel model = getTaskModel();
		if (model == null)
			return null;
		// The cast assumes the object under TASK_SERVER is a server working copy.
		return (IServerWorkingCopy) model.getObject(TaskModel.TASK_SERVER);
	}
}
