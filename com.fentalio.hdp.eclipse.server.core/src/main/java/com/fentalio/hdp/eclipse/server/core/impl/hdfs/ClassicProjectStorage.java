/*
 * Backs projects that lack the HDFS facet, or whose preferences could not be read, for
 * HdfsProject.ensureStorage. It keeps only a default root path in memory and reports no folders.
 * Every attempt to create or remove a folder throws a CoreException, so HdfsProject never notifies
 * its listeners for these projects.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ClassicProjectStorage implements ProjectStorage {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(ClassicProjectStorage.class);
	
	public ClassicProjectStorage() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	/**
	 * Default root, kept as written. HdfsAdapter.getHdpHdfsPath later swaps ${user.name} for the
	 * system property, e.g. "/user/dev" when user.name is "dev".
	 */
	private String defaultRootPath = "/user/${user.name}";

	@Override
	final public void setDefaultRootPath(String defaultRootPath)
			throws CoreException {
		logger.log(HdpLogger.FINEST, "setHdfsDefaultRootPath", "");
		this.defaultRootPath = defaultRootPath;
	}

	@Override
	final public IHdfsFolder[] getFolders() {
		logger.log(HdpLogger.FINEST, "getHdfsFolders", "");
		// An empty array rather than null, so HdfsProject.getHdfsFolders returns an empty array
		// and ResourceFactoryDelegate creates no modules.
		return new IHdfsFolder[0];
	}

	@Override
	final public IHdfsFolder createFolder(String path, String hdfsPath)
			throws CoreException {
		logger.log(HdpLogger.FINEST, "createHdfsFolder", "");
		throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Unable to create a new hdfs folder on classic projects"));
	}

	@Override
	final public void removeFolder(IHdfsFolder folder) throws CoreException {
		logger.log(HdpLogger.FINEST, "removeHdfsFolder", "");
		throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Classic projects do not contain hdfs folders. Cannot remove."));
	}

	@Override
	final public String getDefaultRootPath() {
		logger.log(HdpLogger.FINEST, "getHdfsDefaultRootPath", "");
		return defaultRootPath;
	}

}
