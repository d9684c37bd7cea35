/*
 * Abstracts a wizard page handle: messages, title, description, image, help binding, page refresh
 * and running long tasks with progress. It extends IUIHelpSystem so wizard code can also be handed
 * to anything expecting only error and help calls.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;

public interface IHdpWizardHandle extends IUIHelpSystem {
	public String getMessage();

	public int getMessageType();

	public void setDescription(String description);

	public void setImageDescriptor(ImageDescriptor newImage);

	public void setMessage(String newMessage, int newType);

	public void setTitle(String newTitle);

	public void setHelp(Control control, String context);

	public void update();
	
	public void updateChildFragments();

	public void run(boolean fork, boolean cancelable,
			IRunnableWithProgress runnable) throws InterruptedException,
			InvocationTargetException;

	/**
	 * The handle is untyped so callers need not import the platform wizard API; the shown adapter
	 * requires an IWizardHandle.
	 */
	public IHdpWizardHandle cloneWizardHandle(Object wizardHandle);

}
