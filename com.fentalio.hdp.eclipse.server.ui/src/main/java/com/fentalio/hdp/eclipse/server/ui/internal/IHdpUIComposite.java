/*
 * Declares a factory for the UI pieces of the server tooling: editor parts and sections, runtime
 * and server wizard fragments, an HDFS project property page, property and facet testers, and
 * context menu actions. Each editor method takes the hosting editor part plus the working copy or
 * server that part edits, so one implementation decides the concrete widgets while callers depend
 * only on these interfaces.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellUI;

import org.eclipse.wst.server.core.IModuleType;

public interface IHdpUIComposite {
	public IHdpShellUI createHdpShellUI();

	/**
	 * The external cluster and node setup editors edit the server working copy, while the module,
	 * Hadoop and overview editors edit the server configuration working copy.
	 */
	public IHdpEditorComposite createEditorPartHdpExternalCluster(
			IHdpEditorPart editorPart,
			IHdpServerWorkingCopy serverWorkingCopy);

	public IHdpEditorComposite createEditorPartHdpModule(
			IHdpEditorPart editorPart,
			IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy);

	public IHdpEditorComposite createEditorPartHdpHadoop(
			IHdpEditorPart editorPart,
			IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy);

	public IHdpEditorComposite createEditorPartHdpNodeSetup(
			IHdpEditorPart editorPart,
			IHdpServerWorkingCopy serverWorkingCopy);
	
	/**
	 * The HDFS resource editor needs the module edit handle and the resource configuration
	 * together, plus the module types it may offer.
	 */
	public IHdpEditorComposite createEditorPartHdpHdfsResource(
			IHdpEditorPart editorPart,
			IHdpModuleEdit hdpModuleEdit,
			IHdpHdfsResourceConfiguration hdpHdfsResourceConfiguration,
			IModuleType moduleTypes[]);

	public IHdpEditorComposite createEditorSectionHdpOverview(
			IHdpEditorPart editorPart,
			IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy);

	public IHdpEditorComposite createEditorSectionHdpServiceView(
			IHdpEditorPart editorPart, IHdpServer server);

	/**
	 * Wizard fragments get an IHdpWizardHandle rather than the platform handle, so they report
	 * messages and run long tasks through that interface alone.
	 */
	public IHdpRuntimeWizardFragment createHdpRuntimeWizardFragment(
			IHdpWizardHandle wizardHandle);

	public IHdpServerWizardFragment createHdpServerWizardFragment(
			IHdpWizardHandle wizardHandle);

	/**
	 * The property page only needs error reporting and help binding, so it takes the narrower
	 * IUIHelpSystem.
	 */
	public IHdpPropertyPage createHdfsProjectPropertyPage(
			IUIHelpSystem helpSystem, IHdfsProject project)
	;

	public IHdfsFacetTester createHdfsFacetTester();
	
	public IHdpConfigurationPropertyTester createHdpConfigurationPropertyTester();
	
	public IHdpMenuAction createMenuActionCommandPrompt();
	
	public IHdpMenuAction createMenuActionServiceCheck();
}
