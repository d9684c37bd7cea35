/*
 * Named install option listing its module names, with flags for client-only and external cluster.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpInstallType {

	String getName();

	String getDescription();

	String[] getModuleNames();

	boolean isClientOnly();

	boolean isExternalCluster();
}
