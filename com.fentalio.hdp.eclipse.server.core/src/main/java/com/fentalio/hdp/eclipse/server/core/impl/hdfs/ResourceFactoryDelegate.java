/*
 * Builds one HdpHdfsModule per HDFS folder of a faceted project and keeps every delegate it has
 * made, so getModuleDelegate can find one by its module. createModuleDelegates gets the cached
 * HdfsProject through the plugin's adapter and catches any exception, so it always returns an
 * array.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpHdfsResourceFactoryDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ModuleDelegate;

class ResourceFactoryDelegate implements
		IHdpHdfsResourceFactoryDelegate {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(ResourceFactoryDelegate.class);
	
	/**
	 * Grows on each createModuleDelegates call; entries are kept until this object is dropped.
	 */
	private List<ModuleDelegate> modules = new ArrayList<ModuleDelegate>();

	public ResourceFactoryDelegate() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public ModuleDelegate getModuleDelegate(IModule module) {
		logger.log(HdpLogger.FINEST, "getModuleDelegate", "");
		for(ModuleDelegate moduleDeleget : modules)
		{
			// Compares by identity, so only the exact IModule instance matches.
			if (module == moduleDeleget.getModule())
			{
				logger.log(HdpLogger.FINEST, "getModuleDelegate", "return element");
				return moduleDeleget;
			}
		}
		logger.log(HdpLogger.FINEST, "getModuleDelegate", "return null");
		return null;
	}

	@Override
	public ModuleDelegate[] createModuleDelegates(IProject project) {
		logger.log(HdpLogger.FINEST, "createModules", "");
		// Starts as an empty array so that every early return and the catch return a non-null
		// value.
		ModuleDelegate[] delegates = new ModuleDelegate[0];
		try {
			if (!isHdfsModule(project))
				return delegates;
	
			// Going through createProject caches the project and registers the workspace listener
			// that reloads settings.
			IHdfsProject hdfsProject = HdpCorePlugin.getHdfsAdapter().createProject(project);
			IHdfsFolder[] folders = hdfsProject.getHdfsFolders();
			if (folders == null || folders.length == 0)
				return delegates;
			
			delegates = new ModuleDelegate[folders.length];
	
			for (int i = 0; i < folders.length; i++) {
				final String path = folders[i].getPath();
				final String hdfsPath = folders[i].getHdfsPath();
				logger.log(HdpLogger.FINEST, "createModules", "i: "+ i + ", path: " + path + ", hdfsPath: " + hdfsPath );
				
				HdpHdfsModule module = new HdpHdfsModule();
				module.configure(project, path, hdfsPath);
	
				delegates[i] = module;
				modules.add(module);
			}
	
			return delegates;
		}catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "createModules", "Fail to create modules", e);
			return delegates;
		}
	}

	@Override
	public IHdpHdfsResource getHdpHdfsResource(ModuleDelegate module) {
		// The cast holds for delegates made here, which are all HdpHdfsModule; any other
		// ModuleDelegate throws ClassCastException.
		return (IHdpHdfsResource) module;
	}
	
	/**
	 * The same facet test as HdfsAdapter.isHdfsProject, but it also accepts null and catches every
	 * exception, answering false in those cases.
	 */
	private static boolean isHdfsModule(IProject project)
	{
		if (project == null)
		{
			logger.log(HdpLogger.FINEST, "isValidModule", "project is null");
			return false;
		}
		
		logger.log(HdpLogger.FINEST, "isValidModule", "project: " + project.getName());
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			if (facetedProject == null)
			{
				logger.log(HdpLogger.FINEST, "isValidModule", "not faceted project");
				return false;
			}

			IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet("fentalio.hdp.hdfs");
			boolean ret = facetedProject.hasProjectFacet(projectFacet);
			logger.log(HdpLogger.FINEST, "isValidModule", "return " + ret);
			return ret
;
		} catch (Exception e) {
			logger.log(HdpLogger.INFO, "isValidModule", "Fail to check facet", e);
			return false;
		}
	}
}
