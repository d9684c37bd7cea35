/*
 * Editable node: the host and the working JDK path and version can be set, while the installed JDK
 * values have no setters.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployNodeWorkingCopy extends IHdpRuntimeDeployNode {

	String getJDKWorkingPath();

	void setJDKWorkingPath(String jdkWorkingPath);

	String getJDKWorkingVersion();

	void setJDKWorkingVersion(String jdkWorkingVersion);

	void setHost(String host);
}
