/*
 * Adds a working deploy type that can be set separately from the installed one.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployModuleWorkingCopy extends IHdpRuntimeDeployModule {

	IHdpRuntimeModuleWorkingCopy getRuntimeModuleWorkingCopy();

	IHdpDeployType getWorkingDeployType();

	void setWorkingDeployType(IHdpDeployType deployType);
}
