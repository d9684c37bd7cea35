/*
 * A module as deployed on a node, with its installed deploy type and version.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployModule {

	String getModuleName();

	IHdpRuntimeModule getRuntimeModule();

	IHdpDeployType getInstalledDeployType();

	String getInstalledVersion();
}
