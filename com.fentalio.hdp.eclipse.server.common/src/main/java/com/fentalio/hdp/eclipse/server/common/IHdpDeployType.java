/*
 * How a module is deployed: a code and display text, with client, server and optional flags.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpDeployType {

	boolean isSame(IHdpDeployType deployType);

	boolean isOptional();

	String getCode();

	String getText();

	boolean isClient();

	boolean isServer();
}
