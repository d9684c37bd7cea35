/*
 * Delegate contract for the menu action classes, which forward selection changes and pass the
 * active part to launch.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IHdpMenuAction {

	void selectionChanged(IAction action, ISelection selection);

	void launch(IAction action, IWorkbenchPart part);

}
