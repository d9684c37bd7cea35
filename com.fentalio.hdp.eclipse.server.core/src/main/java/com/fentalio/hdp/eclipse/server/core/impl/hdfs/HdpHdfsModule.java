/*
 * Module delegate for one HDFS folder of a project. ResourceFactoryDelegate creates it and sets
 * its project and folder path through configure, which must run before getResourceId or
 * getResourceName. It reports no members and no child modules. getHdpHdfsPath later resolves its
 * HDFS path from the project and path.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.ModuleDelegate;

class HdpHdfsModule extends ModuleDelegate implements IHdpHdfsResource {
	private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdpHdfsModule.class);
	
	private IProject project;
	private String path;

	HdpHdfsModule() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus validate() {
		logger.log(HdpLogger.FINEST, "validate", "");
		return null;
	}

	@Override
	public IModule[] getChildModules() {
		logger.log(HdpLogger.FINEST, "getChildModules", "");
		return null;
	}

	@Override
	public IModuleResource[] members() throws CoreException {
		logger.log(HdpLogger.FINEST, "members", "");
		return new IModuleResource[0];
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getResourceName() {
		return getResourceId();
	}

	@Override
	public String getResourceId() {
		// With project "web" and path "data" this gives "web:data"; it throws NullPointerException
		// if configure has not run.
		return project.getName()+ ":" + path;
	}

	/**
	 * hdfsPath is only logged; the HDFS path is looked up again from the project's folders when it
	 * is needed.
	 */
	final void configure(IProject project, String path, String hdfsPath) {
		logger.log(HdpLogger.FINEST, "set", "project :" + project + ", path: " + path + ", hdfsPath: " + hdfsPath );
		
		this.project = project;
		this.path = path;
	}
}
