/*
 * Builds the launch configuration dialog's tabs for HDP servers: a server tab filtered by
 * pluginIds, followed by the standard common tab, each wired to the dialog before setTabs installs
 * them.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.wst.server.ui.ServerLaunchConfigurationTab;

public class HdpLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	/**
	 * Id filter handed to ServerLaunchConfigurationTab to choose which servers the tab offers.
	 */
	private static final String[] pluginIds = {"com.fentalio.hdp.eclipse.server"};
	
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[2];
        tabs[0] = new ServerLaunchConfigurationTab(pluginIds);
        tabs[0].setLaunchConfigurationDialog(dialog);
        
        tabs[1] = new CommonTab();
        tabs[1].setLaunchConfigurationDialog(dialog);
        // The array order is the tab order in the dialog.
        setTabs(tabs);
    }
}
