/*
 * Callbacks registered on an IHdfsProject through registerProjectListener, one per kind of change:
 * facet removal, default-root change, folder added, removed or edited, and project closed; each
 * receives the affected project.
 */
package com.fentalio.hdp.eclipse.server.core.hdfs;

import org.eclipse.core.resources.IProject;

public interface IHdfsProjectListener {
	void onFacetRemoved(IHdfsProject hdfsProject);

	void onDefaultHdfsRootChanged(IHdfsProject project, IProject eclipseProject, IProject eclipseProject2);

	void onAddedHdfsFolder(IHdfsProject project, IHdfsFolder folder);

	void onRemovedFolder(IHdfsProject project, IHdfsFolder folder);

	void onChangedFolder(IHdfsProject project, IHdfsFolder folder, String projectPath, String hdfsPath);

	void onProjectClosed(IHdfsProject project);
}
