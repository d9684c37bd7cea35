/*
 * Server creation wizard fragment that picks its main page by the cluster's install type and, for
 * clusters that are not external, adds a module page and a remote node page as children.
 * createComposite builds an ExternalClusterComposite or a HadoopComposite and gives it the server,
 * and isComplete defers to that page's isValid. getChildFragments builds the child list once and
 * caches it until updateChildFragments clears it. Each child's anonymous createPage wraps the
 * incoming IWizardHandle through cloneWizardHandle on this fragment's stored handle. performFinish
 * saves the configuration and the server only for external clusters.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpServerWizardFragment;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.ServerDelegate;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

class HdpServerWizardFragment implements IHdpServerWizardFragment {
	final static transient HdpUILogger logger = new HdpUILogger(
			HdpServerWizardFragment.class);

	/**
	 * the wrapper of wizard handle
	 */
	IHdpWizardHandle wizardHandle;

	/**
	 * Null until createComposite runs, and isComplete returns false while it is null.
	 */
	private ServerComposite composite;

	/**
	 * Cached child list; null means the next getChildFragments call rebuilds it.
	 */
	private ArrayList<WizardFragment> childFragments;

	public HdpServerWizardFragment(IHdpWizardHandle wizardHandle) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.wizardHandle = wizardHandle;
	}

	@SuppressWarnings("restriction")
	@Override
	public boolean hasComposite(IServerWorkingCopy server) {
		// A main page is offered for every server.
		logger.log(HdpLogger.FINEST, "hasComposite", "return true");
		return true;
	}

	@Override
	public boolean isComplete(IServerWorkingCopy server) {
		logger.log(HdpLogger.FINEST, "isComplete", "start");

		if (server == null) {
			logger.log(HdpLogger.FINEST, "isComplete", "server == null");
			return false;
		}

		if (this.composite == null) {
			logger.log(HdpLogger.FINEST, "isComplete",
					"compositeFirst == null");
			return false;
		}

		// Completion rests entirely on the page chosen in createComposite.
		boolean pageComplete = this.composite.isValid();

		logger.log(HdpLogger.FINEST, "isComplete", "end with " + pageComplete);

		return pageComplete;
	}

	@Override
	public Composite createComposite(Composite parent,
			IHdpWizardHandle wizardHandle, IServerWorkingCopy server) {
		// The install type decides the page: external clusters get ExternalClusterComposite, and
		// everything else, including a null server, gets HadoopComposite.
		if (isExternalCluster(server)) {
			logger.log(HdpLogger.FINEST, "createComposite",
					"HdpServerCompositeInfo");
			this.composite = new ExternalClusterComposite(parent, wizardHandle);
		} else {
			/** composite for clusters that are not external */
			logger.log(HdpLogger.FINEST, "createComposite",
					"HdpServerCompositeHadoop");
			this.composite = new HadoopComposite(parent, wizardHandle);
		}
		// The server is passed right after construction so the page starts from the working copy's
		// values.
		this.composite.setServer(server);
		return this.composite;
	}

	@Override
	public void enter(IServerWorkingCopy server) {
		// Only logs; the main page already received the server in createComposite.
		logger.log(HdpLogger.FINEST, "enter", "start");
		
		
		logger.log(HdpLogger.FINEST, "enter", "end");
	}

	@Override
	public void exit(IServerWorkingCopy server) {
		logger.log(HdpLogger.FINEST, "exit", "start");
		// do nothing
		logger.log(HdpLogger.FINEST, "exit", "end");
	}

	@SuppressWarnings("restriction")
	@Override
	public List<WizardFragment> getChildFragments(final IServerWorkingCopy server) {
		// Built only once. For example, a first call with a null server caches an empty list, and
		// later calls with a real server still return it empty until updateChildFragments resets
		// the cache.
		if (this.childFragments == null) {
			logger.log(HdpLogger.FINEST, "createChildren", "");
			this.childFragments = new ArrayList<WizardFragment>();

			if (server == null) {
				logger.log(HdpLogger.FINEST, "createChildren",
						"end with server == null");
			} else if (isExternalCluster(server)) {
				logger.log(HdpLogger.FINEST, "createChildren",
						"end with external Cluster");
			} else {
				logger.log(HdpLogger.FINEST, "createChildren",
						"create module tab");
				
				// module tab
				HdpWizardFragment moduleTab = new HdpWizardFragment("module") {

					@Override
					public ServerComposite createPage(Composite parent,
							IWizardHandle wizardHandle) {

						// The page gets this fragment's handle wrapper, cloned around the WST
						// handle that the wizard passes to this page.
						HdpModuleWizardComposite composite = new HdpModuleWizardComposite(
								parent,
								HdpServerWizardFragment.this.wizardHandle
										.cloneWizardHandle(wizardHandle));
						logger.log(HdpLogger.FINEST, "createChildren",
								"create HdpServerCompositeModule");
						return composite;
					}

				};

				if (server != null) {
					moduleTab.setServer(server);
				}
				// Children are added module first, then remote.
				this.childFragments.add(moduleTab);

				logger.log(HdpLogger.FINEST, "createChildren",
						"create remote tab");

				// remote node set up
				HdpWizardFragment remoteTab = new HdpWizardFragment("remote") {

					@Override
					public ServerComposite createPage(Composite parent,
							IWizardHandle wizardHandle) {

						HdpNodeSetupWizardComposite composite = new HdpNodeSetupWizardComposite(
								parent,
								HdpServerWizardFragment.this.wizardHandle
										.cloneWizardHandle(wizardHandle));

						logger.log(HdpLogger.FINEST, "createChildren",
								"create HdpServerCompositeNodeSetup");
						return composite;
					}

				};

				if (server != null) {
					remoteTab.setServer(server);
				}
				this.childFragments.add(remoteTab);

			}
		}
		// The list holds either zero or two fragments.
		logger.log(HdpLogger.FINEST, "getChildFragments", "return list: "
				+ this.childFragments.size());
		return this.childFragments;
	}

	@Override
	public void performFinish(IServerWorkingCopy server,
			IProgressMonitor monitor) throws CoreException {

		if (server == null) {
			return;
		}
		// Only external clusters are saved here. The configuration is saved through the
		// ServerDelegate adapter first, then the working copy is saved with force set to false.
		if (isExternalCluster(server)) {
			ServerDelegate configuration = null;

			logger.log(HdpLogger.FINEST, "performFinish", "start save");
			configuration = (ServerDelegate) server.loadAdapter(
					ServerDelegate.class, monitor);
			configuration.saveConfiguration(monitor);
			server.save(false, monitor);
		}
		logger.log(HdpLogger.FINEST, "performFinish", "end save");
	}

	@Override
	public void updateChildFragments() {
		logger.log(HdpLogger.FINEST, "updateChildFragments", "");
		// Drops the cache so the next getChildFragments call rebuilds the children against the
		// current server.
		this.childFragments = null;
	}

	/**
	 * Reads the install type through the adapter chain: server working copy, then configuration
	 * working copy, then runtime configuration. A null server is treated as not external.
	 */
	private static boolean isExternalCluster(IServerWorkingCopy server) {
		if (server == null) {
			logger.log(HdpLogger.FINEST, "isExteneralCluster",
					"server is null");
			return false;
		}
		IHdpServerWorkingCopy hdpServer = (IHdpServerWorkingCopy) server
				.loadAdapter(IHdpServerWorkingCopy.class, null);
		IHdpInstallType installType = hdpServer
				.getHdpServerConfigurationWorkingCopy().getRuntimeConfiguration()
				.getInstallType();
		return installType.isExternalCluster();
	}
}
