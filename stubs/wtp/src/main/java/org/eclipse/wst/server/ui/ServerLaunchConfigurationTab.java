// Stand-in of the WTP type ServerLaunchConfigurationTab, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.Server;

/** Picks the server a launch configuration launches, among the servers whose type id starts with one of the given ids. */
public class ServerLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
	private final String[] serverTypeIds;
	private final List<IServer> servers = new ArrayList<IServer>();
	private Combo combo;

	public ServerLaunchConfigurationTab(String[] serverTypeIds) {
		this.serverTypeIds = serverTypeIds;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Server:");
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (IServer server : ServerCore.getServers())
			for (String id : serverTypeIds)
				if (server.getServerType().getId().startsWith(id)) {
					servers.add(server);
					combo.add(server.getName());
					break;
				}
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateLaunchConfigurationDialog()));
		setControl(composite);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			String id = configuration.getAttribute(Server.ATTR_SERVER_ID, (String) null);
			for (int i = 0; i < servers.size(); i++)
				if (servers.get(i).getId().equals(id))
					combo.select(i);
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		int i = combo.getSelectionIndex();
		configuration.setAttribute(Server.ATTR_SERVER_ID, i < 0 ? null : servers.get(i).getId());
	}

	@Override
	public String getName() {
		return "Server";
	}
}
