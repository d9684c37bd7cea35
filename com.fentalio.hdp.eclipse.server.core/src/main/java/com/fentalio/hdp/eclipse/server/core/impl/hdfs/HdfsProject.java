/*
 * Wraps one Eclipse project and exposes its HDFS facet state, default root path and HDFS folders.
 * It delegates to a ProjectStorage that ensureStorage picks lazily: HdfsFolderManager when the
 * facet is present and its preferences load, otherwise ClassicProjectStorage. Folders are handed
 * out wrapped in ProjectFolder, so path changes, creations and removals reach the registered
 * IHdfsProjectListeners. HdfsAdapter's workspace listener calls notifyProjectClosed and
 * notifySettingsChanged.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProjectListener;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.service.prefs.BackingStoreException;

class HdfsProject implements IHdfsProject {
	private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdfsProject.class);
	
	/**
	 * Set once by the constructor; every facet and storage lookup goes through it.
	 */
	private IProject eclipseProject;

	//プロジェクトストレージ
	private ProjectStorage storage;

	//プロジェクトリスナー
	private List<IHdfsProjectListener> projectListeners = new ArrayList<IHdfsProjectListener>();

	@Override
	public IProject getEclipseProject() {
		return eclipseProject;
	}

	@Override
	public IFacetedProject getFacetedProject() {
		logger.log(HdpLogger.FINEST, "getFacetedProject", "");
		try {
			// On CoreException this logs and returns null, which hasHdfsFacet and
			// activateHdfsFacet treat as "no facet".
			return ProjectFacetsManager.create(eclipseProject);
		} catch (CoreException e) {
			logger.log(HdpLogger.SEVERE, "getFacetedProject", "Fail to create facet project", e);
			return null;
		}
	}

	@Override
	public String getHdfsDefaultRootPath() {
		logger.log(HdpLogger.FINEST, "getHdfsRootPath", "");
		// storage is created lazily, so each public storage call runs ensureStorage first.
		ensureStorage();
		return storage.getDefaultRootPath();
	}

	@Override
	public boolean hasHdfsFacet() {
		logger.log(HdpLogger.FINEST, "hasHdfsFacet", "");
		IFacetedProject facetedProject = getFacetedProject();
		if (facetedProject == null)
			return false;

		IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet("fentalio.hdp.hdfs");
		return facetedProject.hasProjectFacet(projectFacet);
	}

	@Override
	public void activateHdfsFacet() throws CoreException {
		logger.log(HdpLogger.FINEST, "activateHdfsFacet", "");
		IFacetedProject facetedProject = getFacetedProject();
		if (facetedProject == null)
			return;

		IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet("fentalio.hdp.hdfs");
		if (facetedProject.hasProjectFacet(projectFacet))
			return;

		// Installs facet version "1.0", then replaces any ClassicProjectStorage chosen earlier
		// with the preference-backed storage. An already present facet returns early and leaves
		// the storage unchanged.
		facetedProject.installProjectFacet(projectFacet.getVersion("1.0"), null, new NullProgressMonitor());
		try {
			storage = new HdfsFolderManager(eclipseProject);
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Error reading preferences", e));
		}
	}

	@Override
	public void setHdfsDefaultRootPath(String defaultRootPath) throws CoreException {
		logger.log(HdpLogger.FINEST, "setDefaultFolder", "defaultRootPath:" + defaultRootPath);

		ensureStorage();

		// The value is written only when it differs or when the current value is null.
		String currentDefaultRootPath = getHdfsDefaultRootPath();
		// Nothing is written when the current root is already equal to the new value.
		if (currentDefaultRootPath == null || !currentDefaultRootPath.equals(defaultRootPath)) {
			storage.setDefaultRootPath(defaultRootPath);
		}
	}

	@Override
	public IHdfsFolder[] getHdfsFolders() {
		logger.log(HdpLogger.FINEST, "getHdfsFolders", "");
		ensureStorage();

		// A null from storage passes through as null; otherwise each folder is wrapped so its path
		// changes reach this project's listeners.
		IHdfsFolder[] folders = storage.getFolders();

		if (folders == null)
			return null;

		IHdfsFolder[] ret = new IHdfsFolder[folders.length];

		for (int i = 0; i < folders.length; i++)
			ret[i] = new ProjectFolder(folders[i]);

		return ret;
	}

	@Override
	public IHdfsFolder createHdfsFolder(String path, String hdfsPath) throws CoreException {
		logger.log(HdpLogger.FINEST, "createHdfsFolder", new StringBuilder()
				.append("path: ")
				.append(path)
				.append(", ")
				.append(hdfsPath).toString());
		ensureStorage();

		// When storage throws, as ClassicProjectStorage always does, no listener is notified.
		ProjectFolder folder = new ProjectFolder(storage.createFolder(path, hdfsPath));

		for (IHdfsProjectListener l : projectListeners)
			l.onAddedHdfsFolder(this, folder);

		return folder;
	}

	@Override
	public void removeHdfsFolder(IHdfsFolder folder) throws CoreException {
		logger.log(HdpLogger.FINEST, "removeHdfsFolder", "");
		ensureStorage();

		// The folder must be a ProjectFolder from this class; any other IHdfsFolder throws
		// ClassCastException.
		ProjectFolder f = (ProjectFolder) folder;

		// Storage receives the unwrapped folder, while listeners receive the wrapper the caller
		// passed in.
		storage.removeFolder(f.folder);

		for (IHdfsProjectListener l : projectListeners)
			l.onRemovedFolder(this, folder);
	}

	@Override
	public void registerProjectListener(IHdfsProjectListener listener) {
		logger.log(HdpLogger.FINEST, "registerProjectListener", "");
		// Duplicates are kept and would be notified twice; remove drops only the first match.
		projectListeners.add(listener);
	}

	@Override
	public void removeProjectListener(IHdfsProjectListener listener) {
		logger.log(HdpLogger.FINEST, "removeProjectListener", "");
		projectListeners.remove(listener);
	}

	public final void notifyProjectClosed() {
		logger.log(HdpLogger.FINEST, "notifyProjectClosed", "");
		for (IHdfsProjectListener l : projectListeners)
			l.onProjectClosed(this);
	}

	public final void notifySettingsChanged() {
		logger.log(HdpLogger.FINEST, "notifySettingsChanged", "");
		try {
			// Only HdfsFolderManager reloads; ClassicProjectStorage, or storage not yet created,
			// makes this do nothing.
			if (storage instanceof HdfsFolderManager)
				((HdfsFolderManager) storage).reload();
		} catch (BackingStoreException e) {
			logger.log(HdpLogger.SEVERE, "notifySettingsChanged", "Fail to reload", e);
		}
	}

	public HdfsProject(IProject project) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.eclipseProject = project;
	}

	/**
	 * Forwards to the storage folder and notifies this project's listeners when setPath changes
	 * the path; setHdfsPath notifies no one.
	 */
	private final class ProjectFolder implements IHdfsFolder {
		private IHdfsFolder folder;

		private HdfsProject project;

		public ProjectFolder(IHdfsFolder f) {
			this.project = HdfsProject.this;
			this.folder = f;
		}

		@Override
		final public String getPath() {
			return folder.getPath();
		}

		@Override
		final public void setPath(String path) throws CoreException {
			// The old path is read before the change so listeners get both values. Listeners are
			// passed the inner folder, not this wrapper.
			String oldPath = folder.getPath();
			folder.setPath(path);

			for (IHdfsProjectListener l : projectListeners)
				l.onChangedFolder(project, folder, oldPath, path);
		}

		@Override
		final public String getHdfsPath() {
			return folder.getHdfsPath();
		}

		@Override
		final public void setHdfsPath(String hdfsPath) throws CoreException {
			folder.setHdfsPath(hdfsPath);
		}
	}

	/**
	 * Chooses storage once. A BackingStoreException falls back to ClassicProjectStorage, so
	 * storage is non-null after every call.
	 */
	private void ensureStorage() {
		if (storage == null) {
			if (hasHdfsFacet()) {
				try {
					storage = new HdfsFolderManager(eclipseProject);
				} catch (BackingStoreException e) {
					logger.log(HdpLogger.SEVERE, "init", "Fail to construct HdfsProjectStorage", e);
					storage = new ClassicProjectStorage();
				}
			} else
				storage = new ClassicProjectStorage();
		}
	}
}
