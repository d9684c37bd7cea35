/*
 * Setter and getter access for a runtime's location and its string attributes.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import org.eclipse.core.runtime.IPath;

public interface IHdpRuntimeSetup {
	
	public void setLocation(IPath location);
	
	public String getAttribute(String arg0, String arg1);
	
	public void setAttribute(String arg0, String arg1);
		
}
