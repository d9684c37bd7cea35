/*
 * Imports an Eclipse project from a project description file, unless the workspace already holds a
 * project with the given name. importProject passes the path to run through a field and runs run
 * synchronously on the workbench display thread. Any CoreException raised there is kept in a field
 * and rethrown by importProject once syncExec returns.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.wizards.JavaCapabilityConfigurationPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

final class ProjectImporter implements Runnable {
	private String descriptionPath;
	private CoreException error;
	
	public final void importProject(final String projectName, final String path) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		// Projects are matched on the projectName argument. A matching project is refreshed to
		// full depth and nothing is created.
		for (IProject pt:root.getProjects()) {
			if (projectName.equals(pt.getName())) {
				pt.refreshLocal(IResource.DEPTH_INFINITE, null);
				return; // already exist
			}
		}

		this.descriptionPath = path;
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().syncExec(this);
        if (this.error!=null){
        	throw error;
        }
	}

	@Override
	public final void run() {
		try {
	        // create the project from its description
	        IWorkspace workspace = ResourcesPlugin.getWorkspace();
	        IWorkspaceRoot root = workspace.getRoot();
	        IPath descriptionLocation = new Path(this.descriptionPath);
	        IProjectDescription description = workspace.loadProjectDescription(descriptionLocation);
	        // The new project takes its name from the loaded description, which can differ from
	        // the projectName checked in importProject.
	        IProject project = root.getProject(description.getName());
			JavaCapabilityConfigurationPage.createProject(project, description.getLocationURI(), null);
		} catch (CoreException ex) {
			this.error = ex;
		}
	}
}
