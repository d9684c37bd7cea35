/*
 * Bundles a server module, a runtime service and a host name into one value, as built by
 * HdpCommon.createServerServiceInfo. The fields are set once in the constructor and have no
 * setters, though the objects they refer to may still change.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;

final class ServerServiceInfoImpl implements IHdpServerServiceInfo {
	
	private IHdpServerModule serverModule;
	
	private IHdpRuntimeService runtimeService;
	
	private String host;

	ServerServiceInfoImpl(IHdpServerModule serverModule, 
			IHdpRuntimeService runtimeService, String host) {
		this.serverModule=serverModule;
		this.runtimeService=runtimeService;
		this.host=host;
	}

	public final IHdpServerModule getServerModule() {
		return serverModule;
	}
	
	public final IHdpRuntimeService getRuntimeService() {
		return runtimeService;
	}

	public final String getHost() {
		return host;
	}

}
