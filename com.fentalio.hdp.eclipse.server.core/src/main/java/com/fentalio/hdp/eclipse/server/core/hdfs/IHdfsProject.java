/*
 * Describes an Eclipse project with an HDFS facet: it exposes the underlying and faceted project,
 * a default HDFS root, folder mappings that can be created and removed, and listener registration;
 * each mutator declares CoreException.
 */
package com.fentalio.hdp.eclipse.server.core.hdfs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public interface IHdfsProject {
	String FACET_ID = "fentalio.hdp.hdfs";

	String FACET_VERSION_1_0 = "1.0";

	String FACTORY_ID = "fentalio.hdp.hdfs.factory";

	String DEFAULT_ROOT_PATH = "/user/${user.name}";

	IProject getEclipseProject();

	IFacetedProject getFacetedProject();

	String getHdfsDefaultRootPath();

	boolean hasHdfsFacet();

	void activateHdfsFacet() throws CoreException;

	void setHdfsDefaultRootPath(String path) throws CoreException;

	IHdfsFolder[] getHdfsFolders();

	IHdfsFolder createHdfsFolder(String projectPath, String hdfsPath) throws CoreException;

	void removeHdfsFolder(IHdfsFolder hdfsFolder) throws CoreException;

	void registerProjectListener(IHdfsProjectListener listener);

	void removeProjectListener(IHdfsProjectListener listener);
}
