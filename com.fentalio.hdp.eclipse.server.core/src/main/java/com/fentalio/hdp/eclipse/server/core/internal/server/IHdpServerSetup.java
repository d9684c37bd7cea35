/*
 * Callback that a server delegate uses to read the runtime configuration and set server
 * attributes.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;

public interface IHdpServerSetup {
	
	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration();
	
	public void setAttribute(String arg0, String arg1);
	
	public void setAttribute(String arg0, int arg1);

}
