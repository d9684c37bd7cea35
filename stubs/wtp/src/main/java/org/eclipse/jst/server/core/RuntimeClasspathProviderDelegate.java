// Stand-in of the WTP type RuntimeClasspathProviderDelegate, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.server.core.IRuntime;

/** Gives the classpath of a runtime to the projects that target it. */
public abstract class RuntimeClasspathProviderDelegate {
	public abstract IClasspathEntry[] resolveClasspathContainer(IProject project, IRuntime runtime);

	/** Adds a library entry for each jar and zip in the folder, and in its subfolders when asked to. */
	protected static void addLibraryEntries(List<IClasspathEntry> list, File dir, boolean includeSubdirectories) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				if (includeSubdirectories)
					addLibraryEntries(list, file, true);
			} else if (name.endsWith(".jar") || name.endsWith(".zip"))
				list.add(JavaCore.newLibraryEntry(new Path(file.getAbsolutePath()), null, null));
		}
	}
}
