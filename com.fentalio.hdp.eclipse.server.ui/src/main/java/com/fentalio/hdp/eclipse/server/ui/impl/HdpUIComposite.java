/*
 * Factory behind IHdpUIComposite that maps each request to a concrete UI class in this package and
 * passes it the editor part, working copy, server or wizard handle it needs. Some editor
 * composites get their working copy through a setter after construction, while others take
 * everything in the constructor. The remaining objects are built with no arguments. No state is
 * kept, and each call returns a new instance.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellUI;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdfsFacetTester;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpConfigurationPropertyTester;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpMenuAction;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpModuleEdit;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpPropertyPage;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpRuntimeWizardFragment;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpServerWizardFragment;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpUIComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;

import org.eclipse.wst.server.core.IModuleType;

public class HdpUIComposite implements IHdpUIComposite {

	@Override
	public IHdpShellUI createHdpShellUI() {
		// Shell UI requests are served by a dialog-based prompter.
		return new DialogPrompter();
	}

	@Override
	public IHdpEditorComposite createEditorPartHdpExternalCluster(
			IHdpEditorPart part, IHdpServerWorkingCopy workingCopy) {
		// The working copy is set after construction, through the setter.
		ExternalClusterEditorComposite composite = new ExternalClusterEditorComposite(
				part);
		composite.setServerWorkingCopy(workingCopy);
		return composite;
	}

	@Override
	public IHdpEditorComposite createEditorPartHdpModule(IHdpEditorPart part,
			IHdpServerConfigurationWorkingCopy workingCopy) {
		// The same class is embedded by HdpModuleWizardComposite. Here it gets the configuration
		// working copy directly.
		DatabaseModuleComposite composite = new DatabaseModuleComposite(part);
		composite.setConfiguration(workingCopy);
		return composite;
	}

	@Override
	public IHdpEditorComposite createEditorPartHdpHadoop(IHdpEditorPart part,
			IHdpServerConfigurationWorkingCopy workingCopy) {
		// Takes a configuration working copy, not a server working copy.
		HadoopSettingsEditorComposite composite = new HadoopSettingsEditorComposite(
				part);
		composite.setServerConfigurationWorkingCopy(workingCopy);
		return composite;
	}

	@Override
	public IHdpEditorComposite createEditorPartHdpNodeSetup(
			IHdpEditorPart part, IHdpServerWorkingCopy workingCopy) {
		// The node setup editor and HdpNodeSetupWizardComposite share this class and both call
		// setServer.
		HdpNodeSetupComposite composite = new HdpNodeSetupComposite(part);
		composite.setServer(workingCopy);
		return composite;
	}

	@Override
	public IHdpEditorComposite createEditorPartHdpHdfsResource(
			IHdpEditorPart part, IHdpModuleEdit module,
			IHdpHdfsResourceConfiguration config, IModuleType[] types) {
		// The module, configuration and module types all go to the constructor.
		return new HdpHdfsResourceComposite(part, module, config, types);
	}

	@Override
	public IHdpEditorComposite createEditorSectionHdpOverview(
			IHdpEditorPart part, IHdpServerConfigurationWorkingCopy workingCopy) {
		// The overview section takes the configuration working copy in its constructor.
		return new ServerInfoSection(part, workingCopy);
	}

	@Override
	public IHdpEditorComposite createEditorSectionHdpServiceView(
			IHdpEditorPart part, IHdpServer server) {
		// The service view works on the saved server, not on a working copy.
		return new ServiceSection(part, server);
	}

	@Override
	public IHdpRuntimeWizardFragment createHdpRuntimeWizardFragment(
			IHdpWizardHandle handle) {
		// The runtime wizard is backed by RuntimeWizardFragment2.
		return new RuntimeWizardFragment2(handle);
	}

	@Override
	public IHdpServerWizardFragment createHdpServerWizardFragment(
			IHdpWizardHandle handle) {
		// Gives HdpServerWizardFragment the handle that its child pages later clone.
		return new HdpServerWizardFragment(handle);
	}

	@Override
	public IHdpPropertyPage createHdfsProjectPropertyPage(
			IUIHelpSystem helpSystem, IHdfsProject hdfsProject) {
		// The help system and HDFS project go to the property page's constructor.
		return new HdfsRootPropertyPage(helpSystem, hdfsProject);
	}

	@Override
	public IHdfsFacetTester createHdfsFacetTester() {
		// Facet tests need no context and are built without arguments.
		return new ProjectFacetTester();
	}

	@Override
	public IHdpConfigurationPropertyTester createHdpConfigurationPropertyTester() {
		// Configuration property tests are handled by ServerConfigurationTester.
		return new ServerConfigurationTester();
	}

	@Override
	public IHdpMenuAction createMenuActionCommandPrompt() {
		// The command prompt action is built with no arguments.
		return new ShellPromptMenuAction();
	}

	@Override
	public IHdpMenuAction createMenuActionServiceCheck() {
		// The service check action is served by a refresh action.
		return new RefreshServerMenuAction();
	}

}
