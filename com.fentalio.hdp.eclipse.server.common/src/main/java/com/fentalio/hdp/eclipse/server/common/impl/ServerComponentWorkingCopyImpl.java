/*
 * Editable record of where one component runs: the runtime hosts it was given, plus a table of
 * chosen server hosts, each with a server count and an installed version. getDefaultNumOfServers
 * proposes a count from the counts already assigned. With a null runtime service, the name and
 * description are empty and isService is false. In that case setInstalledVersion for a new host,
 * and getDefaultNumOfServers without an early match, throw NullPointerException.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;

import java.util.Hashtable;
import java.util.Iterator;

final class ServerComponentWorkingCopyImpl implements
		IHdpServerComponentWorkingCopy {
	
	/**
	 * The two fields are set independently. An entry created by putHost has a null version, and
	 * one created by setInstalledVersion starts at the service default count.
	 */
	static final class HostEntry {
		int numOfServers;
		String installedVersion;
	}
	
	private IHdpRuntimeService runtimeService;
	
	private Hashtable<String,HostEntry> serverHosts;
	
	private String[] runtimeHosts;
	
	ServerComponentWorkingCopyImpl(IHdpRuntimeService runtimeService, 
			String[] runtimeHosts) {
		this.serverHosts=new Hashtable<String,HostEntry>();
		this.runtimeService=runtimeService;
		this.runtimeHosts=runtimeHosts;
	}

	public final String getComponentName() {
		if (runtimeService!=null)
			return runtimeService.getServiceName();
		else
			return "";
	}

	public final String getComponentDescription() {
		if (runtimeService!=null)
			return runtimeService.getServiceDescription();
		else
			return "";
	}

	public final boolean isService() {
		if (runtimeService!=null)
			return true;
		else
			return false;
	}

	public final IHdpRuntimeService getRuntimeService() {
		return runtimeService;
	}

	public final String[] getRuntimeHosts() {
		return runtimeHosts;
	}

	public final String[] getServerHosts() {
		return serverHosts.keySet().toArray(new String[serverHosts.size()]);
	}

	public final int getNumOfServers(String host) {
		HostEntry entry=serverHosts.get(host);
		if (entry==null)
			return 0;
		else
			return entry.numOfServers;
	}

	/**
	 * Removing oldHost first lets a rename and a new count happen in one call. The fresh entry
	 * always drops any installed version the host had.
	 */
	public final void putHost(String oldHost, String host, int numOfServers) {
		if (oldHost!=null)
			serverHosts.remove(oldHost);
		if (host!=null) {
			HostEntry entry=new HostEntry();
			entry.numOfServers=numOfServers;
			serverHosts.put(host, entry);
		}
	}
	
	public final void clearHosts() {
		serverHosts.clear();
	}

	public final String getinstalledVersion(String host) {
		HostEntry entry=serverHosts.get(host);
		if (entry==null)
			return null;
		else
			return entry.installedVersion;
	}

	public final void setInstalledVersion(String host, String version) {
		HostEntry entry=serverHosts.get(host);
		if (entry==null) {
			entry=new HostEntry();
			entry.numOfServers=runtimeService.getDefaultNumOfServers();
			serverHosts.put(host, entry);
		}
		entry.installedVersion=version;
	}

	/**
	 * Adds up the counts of all hosts, but returns at once if the requested host has a positive
	 * count. Otherwise it proposes what remains of the service default, never less than 1.
	 * Example: default 5, hosts a=2 and b=0, asking for b gives 5-2=3; with a=6 it gives 1.
	 */
	public final int getDefaultNumOfServers(String host) {
		int requiredNumOfServers=0;
		Iterator<String> it=serverHosts.keySet().iterator();
		while (it.hasNext()) {
			String key=it.next();
			HostEntry entry=serverHosts.get(key);
			if (key.equals(host)) {
				if (entry.numOfServers>0)
					return entry.numOfServers;
			}
			requiredNumOfServers+=entry.numOfServers;
		}
		int defaultNumOfServers=runtimeService.getDefaultNumOfServers();
		if (requiredNumOfServers<defaultNumOfServers)
			return (defaultNumOfServers-requiredNumOfServers);
		else
			return 1;
	}
}
