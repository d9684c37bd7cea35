/*
 * Declares the entry point for HDFS resource support: listing available resources as server
 * modules, resolving a module to a resource and its HDFS path, listing HDFS projects, and creating
 * projects from Eclipse projects or a factory delegate.
 */
package com.fentalio.hdp.eclipse.server.core.hdfs;

import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpHdfsResourceFactoryDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModule;

public interface IHdfsAdapter {
	IModule[] getAvailableHdpHdfsResources();

	IHdpHdfsResource getHdpHdfsResource(IModule module);

	String getHdpHdfsPath(IHdpHdfsResource hdpHdfsResource);

	IHdfsProject[] getHdfsProjects();

	IHdpHdfsResourceFactoryDelegate createHdpHdfsResourceFactoryDelegate();

	IHdfsProject createProject(IProject project) throws CoreException;
}
