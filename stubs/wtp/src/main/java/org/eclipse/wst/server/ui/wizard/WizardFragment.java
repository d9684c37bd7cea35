// Stand-in of the WTP type WizardFragment, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.TaskModel;

/** One step of a wizard, which may have a page and child fragments; the fragments share a task model. */
public abstract class WizardFragment {
	private TaskModel taskModel;

	public boolean hasComposite() {
		return false;
	}

	public Composite createComposite(Composite parent, IWizardHandle handle) {
		return null;
	}

	public boolean isComplete() {
		return true;
	}

	public void enter() {
	}

	public void exit() {
	}

	public void performFinish(IProgressMonitor monitor) throws CoreException {
	}

	public TaskModel getTaskModel() {
		return taskModel;
	}

	/** Set by the wizard before the fragment is shown. */
	public void setTaskModel(TaskModel taskModel) {
		this.taskModel = taskModel;
	}

	/** A fragment has no child fragments unless it says so. */
	public List<WizardFragment> getChildFragments() {
		// WTP keeps a list filled by createChildFragments; this stub returns a new empty one.
		return new ArrayList<WizardFragment>();
	}

	/** Called when what decides the child fragments has changed; nothing is kept here. */
	public void updateChildFragments() {
	}
}
