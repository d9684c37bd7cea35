/*
 * Pairs a runtime port definition with the port number in effect for it, either its default or an
 * override, as built by ServerServiceWorkingCopyImpl.getServerServicePorts.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;

final class ServerServicePortImpl implements IHdpServerServicePort {
	
	private IHdpRuntimeServicePort runtimeServicePort;
	
	private int value;

	ServerServicePortImpl(IHdpRuntimeServicePort runtimeServicePort, int value) {
		this.runtimeServicePort=runtimeServicePort;
		this.value=value;
	}

	public final IHdpRuntimeServicePort getRuntimeServicePort() {
		return runtimeServicePort;
	}

	public final int getValue() {
		return value;
	}

}
