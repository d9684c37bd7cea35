/*
 * Finds servers by asking HdpRuntimeLocator for runtimes and turning each runtime it reports into
 * a new server working copy. Each server gets the matching server type and is passed straight to
 * the search listener. The requested serverTypeId is not used; the server type comes from each
 * runtime's type id. A failure creating one server is logged as a warning and the search goes on
 * with the next runtime.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.provisional.ServerLocatorDelegate;
import org.eclipse.wst.server.core.model.RuntimeLocatorDelegate;

public class HdpServerLocator extends ServerLocatorDelegate {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpServerLocator.class);

	public HdpServerLocator() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}
	
	@Override
	public void searchForServers(String serverTypeId, 
			final IServerSearchListener listener, final IProgressMonitor monitor) {
		logger.log(HdpLogger.FINEST, "searchForServers", "");
		logger.log(HdpLogger.FINEST, "searchForServers", "HdpServerLocator");
		HdpRuntimeLocator.findRuntimes( null, new RuntimeLocatorDelegate.IRuntimeSearchListener() {
			@Override
			public void runtimeFound(IRuntimeWorkingCopy runtime) {
				String type = runtime.getRuntimeType().getId();
				// the server type id is the runtime type id without its "runtime." part
				String hdpServerTypeId = type.replace("runtime.", "");
				// If no server type has that id this is null, and the resulting exception from
				// createServer is caught and logged below.
				IServerType serverType = ServerCore.findServerType(hdpServerTypeId);
				try {
					// The type id is also used as the new server's id, and no backing file is
					// given.
					IServerWorkingCopy server = serverType.createServer(hdpServerTypeId, null, runtime, monitor);
					listener.serverFound(server );
				} catch ( Exception e ) {
					logger.log(HdpLogger.WARNING, "searchForServers", "Could not create hdp server", e);
				}
			}
		}, monitor );
	}

}
