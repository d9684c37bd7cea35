// Stand-in of WTP's registries, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;
import org.w3c.dom.Element;

/**
 * The types and factories that the plug-ins' plugin.xml files declare, and the runtimes and
 * servers saved in this session (kept in memory only).
 */
public final class Registry {
	public static final List<IRuntime> runtimes = new ArrayList<IRuntime>();
	public static final List<IServer> servers = new ArrayList<IServer>();

	private static List<RuntimeType> runtimeTypes;
	private static List<ServerType> serverTypes;
	private static List<ProjectModuleFactoryDelegate> moduleFactories;

	private Registry() {
	}

	public static synchronized List<RuntimeType> getRuntimeTypes() {
		if (runtimeTypes == null) {
			runtimeTypes = new ArrayList<RuntimeType>();
			for (Element e : Extensions.get("org.eclipse.wst.server.core.runtimeTypes"))
				runtimeTypes.add(new RuntimeType(e));
		}
		return runtimeTypes;
	}

	public static synchronized List<ServerType> getServerTypes() {
		if (serverTypes == null) {
			serverTypes = new ArrayList<ServerType>();
			for (Element e : Extensions.get("org.eclipse.wst.server.core.serverTypes"))
				serverTypes.add(new ServerType(e));
		}
		return serverTypes;
	}

	public static synchronized List<ProjectModuleFactoryDelegate> getModuleFactories() {
		if (moduleFactories == null) {
			moduleFactories = new ArrayList<ProjectModuleFactoryDelegate>();
			for (Element e : Extensions.get("org.eclipse.wst.server.core.moduleFactories"))
				moduleFactories.add((ProjectModuleFactoryDelegate) Extensions.create(e, "class"));
		}
		return moduleFactories;
	}

	/**
	 * A null id gives null here, while WTP's ServerCore.findRuntimeType throws
	 * IllegalArgumentException for a null id.
	 */
	public static RuntimeType findRuntimeType(String id) {
		for (RuntimeType type : getRuntimeTypes())
			if (type.getId().equals(id))
				return type;
		return null;
	}

	public static ServerType findServerType(String id) {
		for (ServerType type : getServerTypes())
			if (type.getId().equals(id))
				return type;
		return null;
	}
}
