// Stand-in of the WTP type ServerCore, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import org.eclipse.wst.server.core.internal.Registry;

/** The runtime and server types the plug-ins declare, and the runtimes and servers saved. */
public final class ServerCore {
	private ServerCore() {
	}

	public static IRuntime[] getRuntimes() {
		return Registry.runtimes.toArray(new IRuntime[0]);
	}

	public static IServer[] getServers() {
		return Registry.servers.toArray(new IServer[0]);
	}

	public static IRuntimeType findRuntimeType(String id) {
		return Registry.findRuntimeType(id);
	}

	public static IServerType findServerType(String id) {
		return Registry.findServerType(id);
	}

	/** Servers are published before they are launched. */
	public static boolean isAutoPublishing() {
		// Always true in this stub, unlike WTP, which reads a workspace preference.
		return true;
	}
}
