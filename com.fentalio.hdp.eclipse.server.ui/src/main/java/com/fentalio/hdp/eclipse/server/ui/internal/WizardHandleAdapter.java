/*
 * Adapts a platform IWizardHandle and its owning WizardFragment to IHdpWizardHandle. Message,
 * title, description, image, update and run calls pass straight to the wrapped handle, help
 * binding goes to the workbench help system, and child fragment refresh goes to the fragment.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

final class WizardHandleAdapter implements IHdpWizardHandle {
	private IWizardHandle wizardHandle;
	private IWorkbenchHelpSystem helpSystem;
	private WizardFragment wizardFragment;

	WizardHandleAdapter(IWizardHandle wizardHandle,
			WizardFragment wizardFragment) {
		// PlatformUI.getWorkbench throws IllegalStateException if no workbench is running, so the
		// adapter can only be built inside a running workbench.
		this.helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		this.wizardHandle = wizardHandle;
		this.wizardFragment = wizardFragment;
	}

	@Override
	public final IHdpWizardHandle cloneWizardHandle(Object wizardHandle) {
		// The new adapter keeps this fragment but wraps the given handle; an argument that is not
		// an IWizardHandle fails here with ClassCastException.
		return new WizardHandleAdapter((IWizardHandle) wizardHandle,
				this.wizardFragment);
	}

	public final void setErrorMessage(String newErrorMessage) {
	}

	@Override
	public final String getMessage() {
		return wizardHandle.getMessage();
	}

	@Override
	public final int getMessageType() {
		return wizardHandle.getMessageType();
	}

	@Override
	public final void setDescription(String description) {
		wizardHandle.setDescription(description);
	}

	@Override
	public final void setImageDescriptor(ImageDescriptor newImage) {
		wizardHandle.setImageDescriptor(newImage);
	}

	@Override
	public final void setMessage(String newMessage, int newType) {
		wizardHandle.setMessage(newMessage, newType);
	}

	@Override
	public final void setTitle(String newTitle) {
		wizardHandle.setTitle(newTitle);
	}

	@Override
	public final void setHelp(Control control, String context) {
		this.helpSystem.setHelp(control, context);
	}

	@Override
	public final void updateChildFragments() {
		// Asks the fragment to rebuild its list of child fragments, which is separate from
		// redrawing the current page via update.
		this.wizardFragment.updateChildFragments();
	}

	@Override
	public final void update() {
		wizardHandle.update();
	}

	@Override
	public final void run(boolean fork, boolean cancelable,
			IRunnableWithProgress runnable) throws InterruptedException,
			InvocationTargetException {
		// With fork true the runnable runs outside the UI thread; cancelable enables the cancel
		// button; exceptions from the runnable propagate unchanged.
		wizardHandle.run(fork, cancelable, runnable);
	}
}
