/*
 * Shows a project property page whose contents come from a delegate page built by the UI
 * composite. createContents adapts the page's element to an IProject, wraps it as an HDFS project
 * through the core plugin's HDFS adapter, then builds and keeps the delegate. performOk and
 * performDefaults forward to that delegate only once it exists, and then run the base behaviour.
 * setHelp attaches help ids through the workbench help system.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class HdfsProjectPropertyPage extends PropertyPage implements 
IUIHelpSystem, IWorkbenchPropertyPage {
	private static final transient HdpUILogger logger = new HdpUILogger(HdfsProjectPropertyPage.class);
	/**
	 * Taken from the running workbench when the page is instantiated.
	 */
	private IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
	
	/**
	 * Stays null until createContents gets past HDFS project creation; the null checks in
	 * performOk and performDefaults rely on this.
	 */
	private IHdpPropertyPage propertyPage = null;
	
	public HdfsProjectPropertyPage() {
		super();
		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	protected Control createContents(Composite parent) {
  		logger.log(HdpLogger.FINEST, "createContents", "start");
  		
		IAdaptable adaptable = getElement();
		IProject project = (IProject)adaptable.getAdapter(IProject.class);

		IHdfsProject hdfsProject = null;
		try {
			hdfsProject = HdpCorePlugin.getHdfsAdapter().createProject(project);
		} catch (CoreException e) {
			logger.log(HdpLogger.SEVERE, "createContents", "Fail to create hdfs project", e);
			// On failure the page has no contents and propertyPage stays null, so OK and Defaults
			// fall back to the base behaviour alone.
			return null;
		}
		// The page passes itself to the delegate alongside the HDFS project it wraps.
		propertyPage = HdpUIPlugin.getUIComposite().createHdfsProjectPropertyPage(this, hdfsProject);
		return propertyPage.createContents(parent);
	}
	
	@Override
	public boolean performOk() {
		logger.log(HdpLogger.FINEST, "performOk", "");
		if(null != propertyPage){
			// The delegate applies its changes before the base page reports its own result.
			propertyPage.performOk();
		}
		return super.performOk();
	}
	
	@Override
	public void performDefaults() {
		logger.log(HdpLogger.FINEST, "performDefaults", "");
		if(null != propertyPage){
			propertyPage.performDefaults();
		}
		super.performDefaults();
	}

	@Override
	public void setHelp(Control component, String id) {
		helpSystem.setHelp(component, id);
	}
}
