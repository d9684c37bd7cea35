/*
 * Connects an object-contribution menu item to a command prompt action built by the UI composite.
 * The workbench reports the active part, which is kept and handed to the delegate's launch when
 * the item runs, while selection changes pass straight through so the delegate can update the
 * action.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class HdpMenuActionCommandPrompt implements IObjectActionDelegate {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpMenuActionCommandPrompt.class);
	private IHdpMenuAction menuAction = HdpUIPlugin.getUIComposite().createMenuActionCommandPrompt();
	
	/**
	 * Null until setActivePart is called; run passes whatever was last set.
	 */
	private IWorkbenchPart workbenchPart = null;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.workbenchPart = targetPart;
	}

	@Override
	public void run(IAction action) {
		logger.log(HdpLogger.FINEST, "run", "");
		menuAction.launch(action, workbenchPart);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		menuAction.selectionChanged(action, selection);
	}
}
