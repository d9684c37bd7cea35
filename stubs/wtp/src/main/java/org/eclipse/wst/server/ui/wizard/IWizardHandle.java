// Stand-in of the WTP type IWizardHandle, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;

/** The wizard page that shows a fragment. */
public interface IWizardHandle extends IMessageProvider {
	void setTitle(String title);

	void setDescription(String description);

	void setImageDescriptor(ImageDescriptor image);

	void setMessage(String message, int type);

	/** Refreshes the page's buttons and message. */
	void update();

	void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InterruptedException, InvocationTargetException;
}
