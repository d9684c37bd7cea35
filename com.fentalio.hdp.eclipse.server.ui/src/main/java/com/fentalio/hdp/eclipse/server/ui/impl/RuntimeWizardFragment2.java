/*
 * Runtime wizard fragment that supplies the main setup page and, for runtimes whose install type
 * is not an external cluster, two child pages for modules and deploy. createComposite builds a
 * RuntimeSetupComposite, and that page's isValid decides isComplete. enter pushes the runtime
 * working copy to the setup page and to each child fragment. Child fragments are built on demand
 * by getChildFragments and cached until updateChildFragments clears the cache, so a changed
 * install type shows at the next request. performFinish saves the runtime configuration and the
 * runtime only for external clusters.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpRuntimeConfigurationException;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntimeWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpRuntimeWizardFragment;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

class RuntimeWizardFragment2 implements IHdpRuntimeWizardFragment {

	private static final transient HdpUILogger logger = new HdpUILogger(RuntimeWizardFragment2.class);

	/**
	 * Shared with both child pages, each of which receives a clone of this handle built around its
	 * own wizard handle.
	 */
	IHdpWizardHandle handle;

	private RuntimeSetupComposite setupComposite;

	/**
	 * Null until getChildFragments first runs and again after updateChildFragments; empty for a
	 * null runtime or an external cluster.
	 */
	private ArrayList<WizardFragment> childFragments;

	RuntimeWizardFragment2(IHdpWizardHandle handle) {
		super();
		this.handle = handle;
	}

	public boolean hasComposite(IRuntimeWorkingCopy runtime) {
		logger.log(HdpLogger.FINEST, "hasComposite", "return false");
		return true;
	}

	/**
	 * Not complete while the copy is null or the setup page has not been created yet; otherwise
	 * the page's own validity decides.
	 */
	public boolean isComplete(IRuntimeWorkingCopy copy) {

		logger.log(HdpLogger.FINEST, "isComplete", "start");

		if (copy == null) {
			logger.log(HdpLogger.FINEST, "isComplete", "runtime == null");
			return false;
		}

		if (this.setupComposite == null) {
			logger.log(HdpLogger.FINEST, "isComplete", "compositeSetup == null");
			return false;
		}

		boolean result = this.setupComposite.isValid();

		logger.log(HdpLogger.FINEST, "isComplete", "end with " + result);

		return result;
	}

	/**
	 * Replaces any previously created setup page; the runtime is set on the page only when one is
	 * given.
	 */
	public Composite createComposite(Composite parent, IHdpWizardHandle wizardHandle, IRuntimeWorkingCopy runtime) {
		logger.log(HdpLogger.FINEST, "createComposite", "return Composite Setup");
		this.setupComposite = new RuntimeSetupComposite(parent, wizardHandle);
		if (runtime != null) {
			this.setupComposite.setRuntime(runtime);
		}
		return this.setupComposite;
	}

	public void enter(IRuntimeWorkingCopy runtime) {
		logger.log(HdpLogger.FINEST, "enter", "start");

		if (runtime != null) {
			if (this.setupComposite != null) {
				this.setupComposite.setRuntime(runtime);
			}

			// childFragments is read directly here, so getChildFragments must have built the list
			// before enter receives a runtime; the cast holds for every entry createChildren adds.
			Iterator<WizardFragment> fragmentIterator = this.childFragments.iterator();
			while (fragmentIterator.hasNext()) {
				RuntimeWizardFragment fragment = (RuntimeWizardFragment) fragmentIterator.next();
				fragment.setRuntimeWorkingCopy(runtime);
			}
		}

		logger.log(HdpLogger.FINEST, "enter", "end");
	}

	public void exit(IRuntimeWorkingCopy runtime) {
		logger.log(HdpLogger.FINEST, "exit", "start");

		logger.log(HdpLogger.FINEST, "exit", "end");
	}

	/**
	 * Builds the list only when it is null, so repeated calls return the same cached list.
	 */
	public List<WizardFragment> getChildFragments(IRuntimeWorkingCopy runtime) {
		if (this.childFragments == null) {
			createChildren(runtime);
		}

		logger.log(HdpLogger.FINEST, "getChildFragments", "return list: " + this.childFragments.size());

		return this.childFragments;
	}

	@Override
	public void performFinish(IRuntimeWorkingCopy runtime, IProgressMonitor monitor) throws CoreException {

		logger.log(HdpLogger.FINEST, "performFinish", "start");

		// For other install types this fragment saves nothing here.
		if (this.isExternalCluster(runtime)) {
			logger.log(HdpLogger.FINEST, "performFinish", "runtime save");

			// The configuration is saved first; a configuration failure is wrapped as an ERROR
			// CoreException, and runtime.save is then not reached.
			IHdpRuntimeWorkingCopy hdpRuntime = this.setupComposite.getHdpRuntime();
			try {
				hdpRuntime.getHdpRuntimeConfigurationWorkingCopy().saveConfiguration();
			} catch (HdpRuntimeConfigurationException e) {
				Status status = new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.ui", 0, e.getMessage(), e);
				throw new CoreException(status);
			}
			runtime.save(false, monitor);
		}

		logger.log(HdpLogger.FINEST, "performFinish", "end");
	}

	private void createChildren(final IRuntimeWorkingCopy runtime) {

		logger.log(HdpLogger.FINEST, "createChildren", "start");

		// The list is created before the early returns, so a null runtime or an external cluster
		// yields an empty list rather than null, and getChildFragments does not rebuild it.
		this.childFragments = new ArrayList<WizardFragment>();

		if (runtime == null) {
			return;
		}

		if (runtime != null && isExternalCluster(runtime)) {
			logger.log(HdpLogger.FINEST, "createChildren", "end with external Cluster");
			return;
		}

		// 子供1
		{
			// Each anonymous fragment creates its page in createRuntimeComposite, passing a handle
			// cloned from this fragment's handle around the wizard's own handle.
			RuntimeWizardFragment modulesFragment = new RuntimeWizardFragment("modules") {
				public final RuntimeComposite createRuntimeComposite(Composite parent, IWizardHandle wizardHandle) {
					return new HdpRuntimeModulesComposite(parent,
							RuntimeWizardFragment2.this.handle.cloneWizardHandle(wizardHandle));
				}
			};

			if (runtime != null) {
				modulesFragment.setRuntimeWorkingCopy(runtime);
			}

			logger.log(HdpLogger.FINEST, "createChildren", "add modules wizard");

			// The modules fragment comes first in the list, ahead of deploy.
			this.childFragments.add(modulesFragment);
		}
		// 子供2
		{
			RuntimeWizardFragment deployFragment = new RuntimeWizardFragment("deploy") {
				public final RuntimeComposite createRuntimeComposite(Composite parent, IWizardHandle wizardHandle) {
					return new RuntimeCompositeDeploy(parent,
							RuntimeWizardFragment2.this.handle.cloneWizardHandle(wizardHandle));
				}
			};

			if (runtime != null) {
				deployFragment.setRuntimeWorkingCopy(runtime);
			}

			logger.log(HdpLogger.FINEST, "createChildren", "add deploy wizard");

			this.childFragments.add(deployFragment);
		}

		logger.log(HdpLogger.FINEST, "createChildren", "end");
	}

	@Override
	public void updateChildFragments() {

		logger.log(HdpLogger.FINEST, "updateChildFragments", "");

		// Dropping the list makes the next getChildFragments call rebuild it from the runtime's
		// current install type.
		this.childFragments = null;
	}

	/**
	 * Adapts the runtime to IHdpRuntimeWorkingCopy and reads the install type from its
	 * configuration.
	 */
	private static boolean isExternalCluster(IRuntimeWorkingCopy runtime) {
		IHdpRuntimeWorkingCopy hdp = (IHdpRuntimeWorkingCopy) runtime.loadAdapter(IHdpRuntimeWorkingCopy.class, null);
		IHdpInstallType installType = hdp.getHdpRuntimeConfiguration().getInstallType();
		return installType.isExternalCluster();
	}

}
