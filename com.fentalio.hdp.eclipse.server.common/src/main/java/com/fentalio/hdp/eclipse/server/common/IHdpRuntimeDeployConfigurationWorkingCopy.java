/*
 * Editable deploy configuration whose node type, node and module deploy types can be changed, or
 * copied from another working copy.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployConfigurationWorkingCopy extends IHdpRuntimeDeployConfiguration {

	void setDeployNodeType(IHdpDeployNodeType deployNodeType);

	/**
	 * The engine offers the same operation through IHdpCommonEngine.selectAllDeployTypes, which
	 * takes the configuration as an argument.
	 */
	void selectAllDeployTypes();

	IHdpRuntimeDeployNodeWorkingCopy getRuntimeDeployNodeWorkingCopy();

	IHdpRuntimeDeployModuleWorkingCopy[] getDeployMouldesWorkingCopy();

	void copyFrom(IHdpRuntimeDeployConfigurationWorkingCopy c);
}
