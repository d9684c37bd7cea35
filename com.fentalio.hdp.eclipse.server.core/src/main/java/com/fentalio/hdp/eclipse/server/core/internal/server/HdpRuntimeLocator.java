/*
 * Turns each qualifying subfolder into a new runtime working copy and reports it to the listener.
 * The static findRuntimes does the work, and searchForRuntimes only forwards to it. A folder that
 * fails while being turned into a runtime is logged as a warning and skipped, and the loop goes on
 * with the next one.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.RuntimeLocatorDelegate;

/**
 * Finds the runtimes saved as rt_N folders (each holding an rt.xml) under the given path, or under
 * the engine's runtime root when no path is given.
 */
public class HdpRuntimeLocator extends RuntimeLocatorDelegate {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpRuntimeLocator.class);

	@Override
	public void searchForRuntimes(IPath path, IRuntimeSearchListener listener, IProgressMonitor monitor) {
		findRuntimes(path, listener, monitor);
	}

	public static void findRuntimes(IPath path, IRuntimeSearchListener listener, IProgressMonitor monitor) {
		File root = path != null ? path.toFile() : IHdpEngine.API.getRuntimeRoot();
		// listFiles returns null when the root is missing or not a directory; nothing is then
		// reported.
		File[] dirs = root.listFiles();
		if (dirs == null)
			return;
		// Looked up once before the loop; only the first id from getRuntimeTypes is used.
		IRuntimeType runtimeType = ServerCore.findRuntimeType(HdpCorePlugin.getRuntimeTypes()[0]);
		for (File dir : dirs) {
			// A folder qualifies only by the rt_ name prefix and an rt.xml regular file inside it.
			// Plain files and other folders in the root are skipped.
			if (!dir.getName().startsWith("rt_") || !new File(dir, "rt.xml").isFile())
				continue;
			try {
				// The monitor is passed to createRuntime but is not otherwise advanced or checked
				// for cancel here.
				IRuntimeWorkingCopy runtime = runtimeType.createRuntime(null, monitor);
				runtime.setLocation(new Path(dir.getAbsolutePath()));
				listener.runtimeFound(runtime);
			} catch (Exception e) {
				logger.log(HdpLogger.WARNING, "findRuntimes", "Could not create hdp runtime", e);
			}
		}
	}
}
