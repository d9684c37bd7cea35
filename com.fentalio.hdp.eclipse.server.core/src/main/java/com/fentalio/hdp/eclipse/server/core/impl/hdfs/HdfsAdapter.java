/*
 * Finds the workspace projects that carry the "fentalio.hdp.hdfs" facet, maps a module resource to
 * its absolute HDFS path, and caches one HdfsProject per Eclipse project. createProject fills the
 * cache and, on its first call, registers a workspace listener. On PRE_CLOSE that listener
 * notifies and drops the cached project; on POST_CHANGE it reloads the cached projects whose
 * settings file changed. getHdpHdfsPath and getHdfsProjects build new HdfsProject objects instead
 * of using the cache, so listeners registered on cached instances are not reached through them.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsAdapter;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpHdfsResourceFactoryDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;

class HdfsAdapter implements IHdfsAdapter {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdfsAdapter.class);
	
	/**
	 * Filled only by createProject and emptied per project on PRE_CLOSE. Hashtable synchronizes
	 * each call, but the listener iterates values() while createProject may add entries.
	 */
	private Map<IProject, HdfsProject> projects = new Hashtable<>();

	/**
	 * Null until the first createProject call, which registers it with the workspace once.
	 */
	private IResourceChangeListener workspaceListener;

	
	@Override
	public IModule[] getAvailableHdpHdfsResources() {
		logger.log(HdpLogger.FINEST, "getAvailableHdpHdfsResources", "");
		// The module type id is the same string as the facet id used by isHdfsProject.
		return ServerUtil.getModules("fentalio.hdp.hdfs");
	}

	@Override
	public IHdpHdfsResource getHdpHdfsResource(IModule module) {
		logger.log(HdpLogger.FINEST, "getHdpHdfsModule", "");
		if (module == null)return null;
		// The adapter lookup may return null; that is logged as severe but still returned, so
		// callers must handle null.
		final IHdpHdfsResource res = (IHdpHdfsResource) module.loadAdapter(IHdpHdfsResource.class, null);
		logger.log(HdpLogger.FINEST, "getAvailableHdpHdfsModules", "module class:" + module.getClass().getName());
		if (res == null)
		{
			logger.log(HdpLogger.SEVERE, "getAvailableHdpHdfsModules", "hdp hdfs module is null by " + module.getId());
		}
		return res;
	}

	@Override
	public String getHdpHdfsPath(IHdpHdfsResource resource) {
		// resource must not be null. A project without the facet, or a path that matches no
		// folder, gives null.
		IProject proj = resource.getProject();
		if (isHdfsProject(proj))
		{
			IHdfsProject hdfsProject = new HdfsProject(proj);
			IHdfsFolder folder[] = hdfsProject.getHdfsFolders();
			if (folder == null)return null;
			String resourcePath = resource.getPath();
			for(IHdfsFolder f : folder)
			{
				if (resourcePath.equals(f.getPath()))
				{
					String path = f.getHdfsPath();
					// A relative HDFS path is put under the project root. With root
					// "/user/${user.name}" and folder "data", the path becomes
					// "/user/${user.name}/data" and then "/user/dev/data" when user.name is "dev".
					// Absolute paths only get property substitution.
					if (!path.startsWith("/"))
					{
						path = hdfsProject.getHdfsDefaultRootPath() + "/" + path;
					}
					return resolveSystemProperties(path);
				}
			}
		}
		return null;
	}
	@Override
	public IHdfsProject[] getHdfsProjects() {
		List<IHdfsProject> list = new ArrayList<IHdfsProject>();
		IProject[] projs;
		if ((projs = ResourcesPlugin.getWorkspace().getRoot().getProjects()) != null)
		{
			for (IProject p : projs)
			{
				if (isHdfsProject(p))
				{
					list.add(new HdfsProject(p));
				}
			}
		}
		return list.toArray(new IHdfsProject[list.size()]);
	}

	@Override
	public IHdpHdfsResourceFactoryDelegate createHdpHdfsResourceFactoryDelegate() {
		return new ResourceFactoryDelegate();
	}

	@Override
	public synchronized IHdfsProject createProject(IProject project) throws CoreException {
		logger.log(HdpLogger.FINEST, "create", "return IHdfsProject");
		if (workspaceListener == null) {
			workspaceListener = new IResourceChangeListener() {

				@Override
				public final void resourceChanged(IResourceChangeEvent event) {
					// Listeners are notified before the cache entry is removed, so they still
					// receive the project instance. Projects that were never cached are ignored.
					if (event.getType() == IResourceChangeEvent.PRE_CLOSE && event.getResource() instanceof IResource) {
						HdfsProject closedProject = projects.get((IProject) event.getResource());
						if (closedProject != null) {
							closedProject.notifyProjectClosed();
							projects.remove((IProject) event.getResource());
						}
					} else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
						IResourceDelta delta = event.getDelta();
						// Without a delta there is nothing to match against, so no settings are
						// reloaded.
						if (delta == null)
							return;

						for (HdfsProject p : projects.values()) {
							// Each cached project looks up its own settings file in the delta; any
							// change to it makes HdfsFolderManager reload.
							IResourceDelta deltaResource = delta.findMember(p.getEclipseProject()
									.getFile(".settings/com.fentalio.hdp.server.hdfsproject.prefs").getFullPath());
							if (deltaResource != null)
								p.notifySettingsChanged();
						}
					}
				}
			};

			// Only these two event types reach resourceChanged; the mask ORs their bit values.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(workspaceListener, IResourceChangeEvent.POST_CHANGE
					| IResourceChangeEvent.PRE_CLOSE);
		}

		HdfsProject theProject = projects.get(project);
		if (theProject == null) {
			// The facet is checked only when the project is not yet cached; a cached project is
			// returned without being checked again.
			if (!isHdfsProject(project))
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Given project is not a hdfs faceted project"));

			theProject = new HdfsProject(project);

			projects.put(project, theProject);
		}

		return theProject;
	}

	/**
	 * False when the project is not faceted or the facet lookup throws, so callers never see the
	 * CoreException.
	 */
	static private boolean isHdfsProject(IProject project) {

		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			if (facetedProject == null)
				return false;
			IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet("fentalio.hdp.hdfs");
			return facetedProject.hasProjectFacet(projectFacet);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Replaces each ${name} in turn with System.getProperty(name), always restarting at the first
	 * "${" left. An unset property is joined as the text "null". An unclosed "${" ends the loop
	 * and returns the path as it is, e.g. "/a/${x" stays "/a/${x".
	 */
	static private String resolveSystemProperties(String path) {
		int startToken = -1;

		while ((startToken = path.indexOf("${")) >= 0) {
			int endToken = path.indexOf("}", startToken);
			if (endToken < 0)
				return path;

			String property = System.getProperty(path.substring(startToken + 2, endToken));

			path = path.substring(0, startToken) + property + path.substring(endToken + 1);
		}

		return path;
	}
}
