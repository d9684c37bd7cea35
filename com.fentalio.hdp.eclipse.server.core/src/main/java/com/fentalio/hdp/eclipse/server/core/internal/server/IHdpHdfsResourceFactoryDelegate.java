/*
 * Contract for mapping between WTP modules, their module delegates, the delegates created for a
 * workspace project, and the HDFS resource behind a module delegate.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ModuleDelegate;

public interface IHdpHdfsResourceFactoryDelegate {
	public ModuleDelegate getModuleDelegate( IModule module );
	public ModuleDelegate[] createModuleDelegates( IProject project);
	public IHdpHdfsResource getHdpHdfsResource(ModuleDelegate delegate);
}
