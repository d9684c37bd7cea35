package com.fentalio.hdp.eclipse.server.ui.internal;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * Server wizard steps; the server passed in may be null when no task model is set.
 */
public interface IHdpServerWizardFragment {
	boolean hasComposite(IServerWorkingCopy server);

	Composite createComposite(Composite parent, IHdpWizardHandle wizardHandleAdapter, 
			IServerWorkingCopy server);
	
	/**
	 * Returns whether this composite can be completed.
	 *
	 * @return boolean
	 */
	boolean isComplete(IServerWorkingCopy server) ;
	
	/**
	 * Called when the page is entered.
	 */
	void enter(IServerWorkingCopy server);

	/**
	 * Called when the page is exited.
	 */
	void exit(IServerWorkingCopy server);

	/**
	 * Returns the child fragments of this fragment.
	 * 
	 * @return java.util.List
	 */
	List<WizardFragment> getChildFragments(IServerWorkingCopy server);
	
	/**
	 * The wizard was finished. In this state, the page can complete any
	 * long operations.
	 * 
	 * @exception org.eclipse.core.runtime.CoreException thrown if finishing causes a CoreException
	 */
	void performFinish(IServerWorkingCopy server, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Called when the state (isComplete) of a child fragment changes.
	 */
	void updateChildFragments();
}
