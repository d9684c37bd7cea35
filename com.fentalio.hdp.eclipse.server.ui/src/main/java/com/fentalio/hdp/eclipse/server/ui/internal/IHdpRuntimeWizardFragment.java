package com.fentalio.hdp.eclipse.server.ui.internal;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * Runtime wizard steps; the runtime passed in may be null when no task model is set.
 */
public interface IHdpRuntimeWizardFragment {

	boolean hasComposite(IRuntimeWorkingCopy runtime);

	Composite createComposite(Composite parent, IHdpWizardHandle wizardHandleAdapter, 
			IRuntimeWorkingCopy runtime);
	
	/**
	 * Returns whether this composite can be completed.
	 *
	 * @return boolean
	 */
	boolean isComplete(IRuntimeWorkingCopy runtime) ;
	
	/**
	 * Called when the page is entered.
	 */
	void enter(IRuntimeWorkingCopy runtime);

	/**
	 * Called when the page is exited.
	 */
	void exit(IRuntimeWorkingCopy runtime);

	/**
	 * Returns the child fragments of this fragment.
	 * 
	 * @return java.util.List
	 */
	List<WizardFragment> getChildFragments(IRuntimeWorkingCopy runtime);
	
	/**
	 * The wizard was finished. In this state, the page can complete any
	 * long operations.
	 * 
	 * @exception org.eclipse.core.runtime.CoreException thrown if finishing causes a CoreException
	 */
	void performFinish(IRuntimeWorkingCopy runtime, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Called when the state (isComplete) of a child fragment changes.
	 */
	void updateChildFragments();
}
