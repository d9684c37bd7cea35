package com.fentalio.hdp.eclipse.server.core.hdfs;

import org.eclipse.core.runtime.CoreException;

/**
 * mapping between local project folder and HDPHDFS path
 */
public interface IHdfsFolder {
	String getPath();

	String getHdfsPath();

	void setPath(String path) throws CoreException;

	void setHdfsPath(String hdfsPath) throws CoreException;
}
