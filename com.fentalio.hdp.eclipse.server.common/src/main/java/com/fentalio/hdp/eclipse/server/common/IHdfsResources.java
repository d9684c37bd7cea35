/*
 * Indexed list of resources, where each index gives both a source path and an HDFS path.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdfsResources {

	String[] getResources();

	void addResources(String[] resources);

	String createResource(String resourceDir, String name);

	int getNumOfResources();

	String getSrcPath(int index);

	String getHdfsPath(int index);

}
