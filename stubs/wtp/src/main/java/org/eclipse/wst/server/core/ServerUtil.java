// Stand-in of the WTP type ServerUtil, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.internal.ModuleType;
import org.eclipse.wst.server.core.internal.Registry;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

public final class ServerUtil {
	private ServerUtil() {
	}

	/** The server whose id the launch configuration holds, or null. */
	public static IServer getServer(ILaunchConfiguration configuration) throws CoreException {
		String id = configuration.getAttribute(Server.ATTR_SERVER_ID, (String) null);
		for (IServer server : ServerCore.getServers())
			if (server.getId().equals(id))
				return server;
		return null;
	}

	/** The modules of the given type id, of all versions. */
	public static IModule[] getModules(String type) {
		return getModules(new IModuleType[] { new ModuleType(type, "*") });
	}

	/** The modules of any of the given types. */
	public static IModule[] getModules(IModuleType[] types) {
		List<IModule> list = new ArrayList<IModule>();
		for (ProjectModuleFactoryDelegate factory : Registry.getModuleFactories())
			for (IModule module : factory.getModules())
				for (IModuleType type : types)
					if (((ModuleType) module.getModuleType()).matches((ModuleType) type)) {
						list.add(module);
						break;
					}
		return list.toArray(new IModule[list.size()]);
	}
}
