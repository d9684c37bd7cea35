// Stand-in of the WTP type ProjectModuleFactoryDelegate, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.internal.Module;
import org.eclipse.wst.server.core.internal.ModuleType;
import org.eclipse.wst.server.core.model.ModuleDelegate;

/**
 * Makes modules from the workspace's projects. A project's modules are made once and kept until
 * the project is opened, closed, added or removed, or one of its listener paths changes.
 */
public abstract class ProjectModuleFactoryDelegate {
	private final Map<IProject, IModule[]> modules = new HashMap<IProject, IModule[]>();
	private boolean listening;

	public abstract ModuleDelegate getModuleDelegate(IModule module);

	protected abstract IModule[] createModules(IProject project);

	/** Project-relative paths whose change makes the project's modules be made anew. */
	protected IPath[] getListenerPaths() {
		return new IPath[0];
	}

	protected final IModule createModule(String id, String name, String type, String version, IProject project) {
		return new Module(id, name, new ModuleType(type, version), project, this);
	}

	/** The modules of all open projects of the workspace. */
	public synchronized IModule[] getModules() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (!listening) {
			workspace.addResourceChangeListener(this::resourceChanged, IResourceChangeEvent.POST_CHANGE);
			listening = true;
		}
		List<IModule> list = new ArrayList<IModule>();
		for (IProject project : workspace.getRoot().getProjects()) {
			if (!project.isAccessible())
				continue;
			IModule[] projectModules = modules.get(project);
			if (projectModules == null) {
				projectModules = createModules(project);
				if (projectModules == null)
					projectModules = new IModule[0];
				modules.put(project, projectModules);
			}
			list.addAll(Arrays.asList(projectModules));
		}
		return list.toArray(new IModule[list.size()]);
	}

	public IModule findModule(String id) {
		for (IModule module : getModules())
			if (module.getId().equals(id))
				return module;
		return null;
	}

	private synchronized void resourceChanged(IResourceChangeEvent event) {
		if (event.getDelta() == null)
			return;
		for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
			IProject project = (IProject) delta.getResource();
			if (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & IResourceDelta.OPEN) != 0)
				modules.remove(project);
			for (IPath path : getListenerPaths())
				if (delta.findMember(path) != null)
					modules.remove(project);
		}
	}
}
