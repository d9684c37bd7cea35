/*
 * Menu action that opens a shell command prompt for the selected server through the engine,
 * passing the server configuration and the server's display name. selectionChanged records the
 * server, either directly or through a server module, but never changes the action's enabled
 * state. launch uses that stored server, stops with an error box when the license has expired, and
 * reports any exception in an error box.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpMenuAction;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.IServerModule;

/**
 * Launch Shell Command Prompt for Unix Shell Menu Action delegate
 * 
 */
class ShellPromptMenuAction implements IHdpMenuAction {
	private static final transient HdpUILogger logger=new HdpUILogger(ShellPromptMenuAction.class);
	
	/**
	 * Set by selectionChanged; null when the selection holds no server.
	 */
	private IServer server;

	public void launch(IAction action, IWorkbenchPart part) {
		logger.log(HdpLogger.FINEST,"launch", "");
		try {
			/* create shell prompt */
		    IProgressMonitor monitor2=new NullProgressMonitor();
            // Adapts the workbench server to the plug-in's server type to read its configuration
            // and license.
            IHdpServer hdp = (IHdpServer)server.loadAdapter(IHdpServer.class, monitor2);
	        IHdpServerConfiguration hdpServer=hdp.getHdpServerConfiguration();
	        if (hdpServer.getRuntimeConfiguration().getLicense().isExpired()) {
	        	logger.log(HdpLogger.SEVERE, "run", "License expired");
	            MessageBox mb = new MessageBox(part.getSite().getShell(), SWT.ICON_ERROR);
	            mb.setMessage(Messages.MenuAction_license_expired);
	            mb.open();
	            return;
	        }
			// The server's name is passed along with its configuration.
			IHdpEngine.API.launchShellCommandPrompt(hdpServer,server.getName());
		} catch (Exception ex) {
			logger.log(HdpLogger.SEVERE, "run", "Fail to execute Shell", ex);
            MessageBox mb = new MessageBox(part.getSite().getShell(), SWT.ICON_ERROR);
            mb.setMessage(ex.getMessage());
            mb.open();
            return;
		}
	}

	/**
	 * Keeps only the first selected element; a server module resolves to its server when the last
	 * module of its path is present.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		server = null;
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof IServer) {
				server = (IServer) obj;
			} else if (obj instanceof IServerModule) {
				IServerModule sm = (IServerModule) obj;
				IModule[] modules = sm.getModule();
				// The last entry is the module itself; earlier entries are its parents.
				IModule module = modules[modules.length - 1];
				if (module != null) {
					server = sm.getServer();
				}
			}
		}
	}

}
