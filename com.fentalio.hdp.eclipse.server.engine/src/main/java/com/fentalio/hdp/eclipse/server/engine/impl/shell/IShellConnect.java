/*
 * Lets callers check whether a shell connection has been closed.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

public interface IShellConnect {
	
	boolean isClosed();

}
