/*
 * Keeps a project's list of HDFS folder mappings, each pairing a local path with an HDFS path,
 * plus a default HDFS root, and stores them in the project-scoped preferences node
 * "com.fentalio.hdp.server.hdfsproject". The constructor calls reload to fill the in-memory list
 * from that node. After that, every change made through createFolder, removeFolder or the folder
 * setters rewrites the whole list with saveFolders and flushes it. The saving flag is shared by
 * the writers and reload, so a reload issued while a write is under way leaves the list untouched.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

class HdfsFolderManager implements ProjectStorage {

	/**
	 * A non-static inner class: each folder reads the owning manager's list and calls its
	 * saveFolders, so every setter persists the full list at once, not just this entry.
	 */
	private final class HdfsFolder implements IHdfsFolder {

		private String path;

		private String hdfsPath;

		public HdfsFolder(String pathName, String hdfsPath) {
			this.path = pathName;
			this.hdfsPath = hdfsPath;
		}
		
		@Override
		public final String getPath() {
			return path;
		}

		@Override
		public final void setPath(String path) throws CoreException {
			if (!path.startsWith("/")) {
				logger.log(HdpLogger.SEVERE, "setPath", "Path name must start with /");
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Path name must start with /"));
			}

			// The scan skips this folder by identity, so setting a folder's own current path
			// passes and simply re-saves; with folders "/a" and "/b", setting "/b" on the first
			// one throws.
			for (HdfsFolder folder : folders) {
				if (folder.getPath().equals(path)
						&& folder != this) {
					logger.log(HdpLogger.SEVERE, "setPath", "Duplicate path namne");
					throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Duplicate path namne"));
				}
			}

			// The field changes only after both checks pass, so a rejected path leaves the folder
			// and the stored preferences as they were; if saveFolders then fails, the new path
			// stays in memory while the node keeps the old one.
			this.path = path;
			saveFolders();
		}

		@Override
		public final String getHdfsPath() {
			return hdfsPath;
		}

		@Override
		public final void setHdfsPath(String hdfsPath) throws CoreException {
			this.hdfsPath = hdfsPath;
			saveFolders();
		}
	}

	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdfsFolderManager.class);
	
	private IProject project;

	/**
	 * The placeholder is kept as literal text and nothing in this class substitutes it; reload
	 * replaces this value from the constructor on.
	 */
	private String defaultRootPath = "/user/${user.name}";

	/**
	 * List order is the index order used for the folder.path.N and folder.hdfsPath.N keys.
	 */
	private List<HdfsFolder> folders = new ArrayList<HdfsFolder>();
	
	// Suppresses reload() while this instance writes the preferences.
	private boolean saving = false;
	
	public HdfsFolderManager(IProject project) throws BackingStoreException {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", project.getName());
		this.project = project;
		reload();
	}
	
	public final void reload() throws BackingStoreException {
		logger.log(HdpLogger.FINEST, "reload", ""+saving);
		if (saving) {
			return;
		}
		
		// Clearing first drops every earlier HdfsFolder object from the list; removeFolder matches
		// by identity, so objects handed out before a reload can no longer be removed.
		folders.clear();
		
		IScopeContext context = new ProjectScope(project);
		IEclipsePreferences prefs = context.getNode("com.fentalio.hdp.server.hdfsproject");
		logger.log(HdpLogger.FINEST, "reload", "prefs:" + prefs.absolutePath());

		defaultRootPath = prefs.get("defaultHdfsRoot", null);
		logger.log(HdpLogger.FINEST, "reload", "defaultRootPath: " + defaultRootPath);
		// An absent or empty stored root falls back to the same default as the field initializer.
		if (defaultRootPath == null || defaultRootPath.length() == 0) {
			defaultRootPath = "/user/${user.name}";
		}

		// folderCount bounds the read, e.g. a count of 2 reads indices 0 and 1 only, so leftover
		// keys at higher indices have no effect.
		int count = prefs.getInt("folderCount", 0);
		logger.log(HdpLogger.FINEST, "reload", "folder count: " + count);
		for (int i = 0; i < count; i++) {
			String pathName = prefs.get("folder.path." + i, null);
			String hdfsPath = prefs.get("folder.hdfsPath." + i, null);
			logger.log(HdpLogger.FINEST, "reload", "folder: " + i
					+", path: " + pathName
					+", hdfsPath: " + hdfsPath);
			// An index that lacks either key is skipped silently; the remaining folders keep their
			// relative order.
			if (pathName != null && hdfsPath != null) {
				folders.add(new HdfsFolder(pathName, hdfsPath));
			}
		}
	}
	
	@Override
	public final void setDefaultRootPath(String path) throws CoreException {
		logger.log(HdpLogger.FINEST, "setHdfsDefaultRootPath", path);
		
		saving = true;
		try{
			IScopeContext context = new ProjectScope(project);
			IEclipsePreferences prefs = context.getNode("com.fentalio.hdp.server.hdfsproject");
			logger.log(HdpLogger.FINEST, "saveFolders", "prefs:" + prefs.absolutePath());

			prefs.put("defaultHdfsRoot", path);
			
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				logger.log(HdpLogger.SEVERE, "setHdfsDefaultRootPath", "Error while saving preferences", e);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Error while saving preferences", e));
			}
			
			// The cached value changes only after a successful flush, and no empty-value fallback
			// is applied here, so an empty string is returned as given until the next reload.
			defaultRootPath = path;
		}finally{
			saving = false;
		}
	}
	
	@Override
	public final IHdfsFolder[] getFolders() {
		// Each call returns a fresh array, so reordering it does not affect the list, but its
		// elements are the live folders whose setters save immediately.
		return folders.toArray(new IHdfsFolder[folders.size()]);
	}

	@Override
	public final IHdfsFolder createFolder(String pathName, String hdfsPath) throws CoreException {
		if (pathName == null) {
			logger.log(HdpLogger.SEVERE, "createHdfsFolder", "path is null");
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "path is null"));
		}

		if (hdfsPath == null) {
			logger.log(HdpLogger.SEVERE, "createHdfsFolder", "hdfs path is null");
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "hdfs path is null"));
		}

		logger.log(HdpLogger.FINEST, "createHdfsFolder", "pathName: " + pathName +", " + hdfsPath);

		// Matching is exact string equality, so "/a" and "/a/" count as different paths.
		for (HdfsFolder folder : folders) {
			if (folder.getPath() != null && pathName.equals(folder.getPath())) {
				logger.log(HdpLogger.SEVERE, "createHdfsFolder", "Duplicate path");
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Duplicate path"));
			}
		}

		// The folder joins the list before saving, so if the flush fails the CoreException
		// propagates while the new folder stays in memory.
		HdfsFolder folder = new HdfsFolder(pathName, hdfsPath);
		folders.add(folder);
		
		saveFolders();
		return folder;
	}
	
	@Override
	public final void removeFolder(IHdfsFolder hdfsFolder) throws CoreException {
		// Nothing is written when the argument is not in the list, for example a folder obtained
		// before the last reload.
		if (folders.remove(hdfsFolder)) {
			saveFolders();
		}
	}
	
	@Override
	public final String getDefaultRootPath() {
		return defaultRootPath;
	}
	
	private void saveFolders() throws CoreException {
		logger.log(HdpLogger.FINEST, "saveFolders", "");
		saving = true;
		try{
			IScopeContext context = new ProjectScope(project);
			IEclipsePreferences prefs = context.getNode("com.fentalio.hdp.server.hdfsproject");
			logger.log(HdpLogger.FINEST, "saveFolders", "prefs:" + prefs.absolutePath());

			// The count is written as a string, and reload's getInt parses it back. Only indices 0
			// to size-1 are rewritten; keys from a longer earlier list stay in the node but fall
			// outside the count.
			prefs.put("folderCount", String.valueOf(folders.size()));
			for (int i = 0; i < folders.size(); i++) {
				HdfsFolder folder = folders.get(i);
				String pathName = folder.getPath();
				String hdfsPath = folder.getHdfsPath();
				prefs.put("folder.path." + i, pathName);
				if (hdfsPath != null) {
					prefs.put("folder.hdfsPath." + i, hdfsPath);
				}
				
				logger.log(HdpLogger.FINEST, "saveFolders", "i: " + i
						+", path: " + pathName
						+", hdfsPath: " + hdfsPath);
			}
			
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				logger.log(HdpLogger.SEVERE, "saveFolders", "Error while saving preferences", e);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", "Error while saving preferences", e));
			}
		}finally{
			saving = false;
		}
	}

}
