/*
 * Kind of deploy node, deciding which deploy modules a node of this kind includes and which deploy
 * types each module offers.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpDeployNodeType {
	boolean isSameType(IHdpDeployNodeType t2);

	String getCode();

	String getText();

	boolean hasClientOnly();

	boolean hasClient();

	boolean hasDeployModule(IHdpRuntimeDeployModule deployModule);

	boolean hasSamples();

	IHdpDeployType[] getDeployTypes(IHdpRuntimeDeployModule deployModule);

	/**
	 * The default is chosen per module, as are the choices that getDeployTypes returns.
	 */
	IHdpDeployType getDefaultDeployType(IHdpRuntimeDeployModule deployModule);

	boolean includeDeployModule(IHdpRuntimeDeployModule deployModule);
}
