/*
 * Menu action that asks the behaviour delegate of the selected server to run the Refresh action.
 * selectionChanged records the selected server, either directly or through a server module, and
 * enables the action only when the server adapts to IHdpServer and its configuration has services.
 * launch relies on that stored server, so selectionChanged must run with a server first. launch
 * stops with an error box when the license has expired or there are no services, and reports any
 * exception in an error box.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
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
 * Refresh Hadoop Server Menu Action Delegate
 * 
 */
class RefreshServerMenuAction implements IHdpMenuAction {
    private static final transient HdpUILogger logger=new HdpUILogger(RefreshServerMenuAction.class);
	
	/**
	 * Set by selectionChanged; null when the selection holds no server.
	 */
	private IServer server;

	public void launch(IAction action, IWorkbenchPart part) {
		logger.log(HdpLogger.FINEST,"launch", "");
		try {
		    // get hadoop server
			IProgressMonitor monitor=new NullProgressMonitor();
			// Adapts the workbench server to the plug-in's own server type to reach its
			// configuration.
			IHdpServer hdp = (IHdpServer)server.loadAdapter(IHdpServer.class, monitor);
			IHdpServerConfiguration hdpServer=hdp.getHdpServerConfiguration();
			// check license
			if (hdpServer.getRuntimeConfiguration().getLicense().isExpired()) {
				logger.log(HdpLogger.SEVERE, "launch", "License expired");
	            MessageBox mb = new MessageBox(part.getSite().getShell(), SWT.ICON_ERROR);
	            mb.setMessage(Messages.MenuAction_license_expired);
	            mb.open();
	            return;
			}
			// check whether have any service
			if (!hdpServer.hasServices()) {
				logger.log(HdpLogger.SEVERE, "launch", "no service");
	            MessageBox mb = new MessageBox(part.getSite().getShell(), SWT.ICON_ERROR);
	            mb.setMessage(Messages.MenuAction_no_service);
	            mb.open();
	            return;
			}
			// create monitor
			IHdpProgressMonitor progressMonitor = IHdpCommon.API.createProgressMonitor(null, null);
			// refresh hadoop server
			IHdpServerBehaviourDelegate delegate=(IHdpServerBehaviourDelegate)server.loadAdapter(IHdpServerBehaviourDelegate.class, null);
			// Runs synchronously in the UI call; launch only returns after executeAction does.
			delegate.executeAction(null, IHdpServerServiceBehaviour.Action.Refresh, progressMonitor);
		} catch (Exception ex) {
			logger.log(HdpLogger.SEVERE, "launch", "Fail to execute Shell", ex);
            MessageBox mb = new MessageBox(part.getSite().getShell(), SWT.ICON_ERROR);
            mb.setMessage(ex.getMessage());
            mb.open();
			return;
		}

	}

	/**
	 * Only the first selected element counts. For a server module, the last module of its path is
	 * checked and the module's server is used. The enabled state is recomputed on every call, so
	 * it stays off until a server with services is selected.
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
		// Action is disable if there is no services
		boolean enabled=false;
	    if (server!=null) {
			IProgressMonitor monitor=new NullProgressMonitor();
			IHdpServer hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, monitor);
			if (hdpServer!=null) {
				IHdpServerConfiguration hdpConf=hdpServer.getHdpServerConfiguration();
				enabled=hdpConf.hasServices();
			}
		}
	    action.setEnabled(enabled);
	}

}
