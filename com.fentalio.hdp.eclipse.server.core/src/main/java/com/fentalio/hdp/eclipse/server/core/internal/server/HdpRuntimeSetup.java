/*
 * Hands the HDP runtime implementation write access to its owning HdpRuntimeDelegate. It sets the
 * location on that delegate's runtime working copy and passes attribute reads and writes to the
 * delegate's package-private accessors.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import org.eclipse.core.runtime.IPath;

public class HdpRuntimeSetup implements IHdpRuntimeSetup {
	private HdpRuntimeDelegate runtimeDelegate;

	public HdpRuntimeSetup(HdpRuntimeDelegate runtimeDelegate) {
		this.runtimeDelegate = runtimeDelegate;
	}

	@Override
	public void setLocation(IPath home) {
		runtimeDelegate.getRuntimeWorkingCopy().setLocation(home);
	}

	@Override
	public String getAttribute(String name, String defaultValue) {
		return runtimeDelegate.readAttribute(name, defaultValue);
	}

	@Override
	public void setAttribute(String name, String value) {
		runtimeDelegate.writeAttribute(name, value);
	}

}
