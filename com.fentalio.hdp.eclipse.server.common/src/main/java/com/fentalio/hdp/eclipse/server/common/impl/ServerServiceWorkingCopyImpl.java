/*
 * Keeps per-port overrides for one runtime service, keyed by port name. The service's own port
 * list still decides which ports exist and their defaults, and getServerServicePorts merges the
 * two on every call.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;

import java.util.Hashtable;
import java.util.Map;

final class ServerServiceWorkingCopyImpl implements
		IHdpServerServiceWorkingCopy {

	private IHdpRuntimeService runtimeService;
	
	/**
	 * Package-visible so that ServerSetting copies the overrides with its other values.
	 */
	Hashtable<String,Integer> portValues;
	
	ServerServiceWorkingCopyImpl(IHdpRuntimeService runtimeService,
			final Map<String,Integer> portValues) {
		this.runtimeService=runtimeService;
		this.portValues=new Hashtable<String, Integer>();
		this.portValues.putAll(portValues);
	}

	public final IHdpRuntimeService getRuntimeService() {
		return runtimeService;
	}
	
	public final void setPort(String name, int value) {
		portValues.put(name, value);
	}

	/**
	 * For each declared port, an override under the same name wins and otherwise the default
	 * applies. Example: defaults 8080 and 9090 with the second overridden to 9191 give 8080 and
	 * 9191. Overrides for undeclared names are never returned.
	 */
	public final IHdpServerServicePort[] getServerServicePorts() {
		IHdpRuntimeServicePort[] ports=runtimeService.getRuntimeServicePorts();
		IHdpServerServicePort[] result=new IHdpServerServicePort[ports.length];
		for (int i=0; i<ports.length; i++) {
			Integer overriddenValue=portValues.get(ports[i].getPortName());
			int value=0;
			if (overriddenValue==null)
				value=ports[i].getDefaultValue();
			else
				value=overriddenValue;				
			result[i]=new ServerServicePortImpl(ports[i],value);
		}
		return result;
	}

	public final void setDefaults() {
		portValues.clear();
	}

	/**
	 * Unlike the constructor, this accepts a null map and then leaves no overrides.
	 */
	final void replacePorts(Map<String,Integer> portValues) {
		this.portValues.clear();
		if (portValues!=null)
			this.portValues.putAll(portValues);
	}

}
