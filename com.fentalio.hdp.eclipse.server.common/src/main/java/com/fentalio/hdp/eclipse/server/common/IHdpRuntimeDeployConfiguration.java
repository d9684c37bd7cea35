/*
 * One deploy target: its node, its node type and the modules deployed there.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDeployConfiguration {

	IHdpRuntimeDeployNode getRuntimeDeployNode();

	IHdpDeployNodeType getDeployNodeType();

	IHdpRuntimeDeployModule[] getDeployMouldes();
}
