/*
 * Builds a runtime's classpath container from the library files under the lib folder of its
 * install location. With no location or no lib folder, the container is empty.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jst.server.core.RuntimeClasspathProviderDelegate;
import org.eclipse.wst.server.core.IRuntime;

public class HdpRuntimeClasspathProvider extends RuntimeClasspathProviderDelegate {

    private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdpRuntimeClasspathProvider.class);

    /**
     * A zero-length array has no elements to change, so one instance is shared by every call that
     * finds no install location.
     */
    private static final IClasspathEntry[] emptyEntries = new IClasspathEntry[0];

    public HdpRuntimeClasspathProvider() {
        logger.log(HdpLogger.FINEST,"CONSTRUCT", "");
    }

    @Override
    public IClasspathEntry[] resolveClasspathContainer(IProject project, IRuntime runtime) {
        logger.log(HdpLogger.FINEST,"resolveClasspathContainer", "");
        // A runtime with no location gets the shared empty array instead of a new one.
        IPath installPath = runtime.getLocation();
        if (installPath == null) {
            logger.log(HdpLogger.FINEST,"resolveClasspathContainer", "installPath is null");
            return emptyEntries;
        }

        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        IPath path = installPath.append("lib");
        File dir = path.toFile();
        if (dir.exists())
            RuntimeClasspathProviderDelegate.addLibraryEntries(entries, dir, true);
        IClasspathEntry[] rawEntries = entries.toArray(new IClasspathEntry[entries.size()]);

        // The joined paths serve only the trace below: one path per line, each preceded by a CRLF.
        StringBuilder buffer = new StringBuilder();
        for (IClasspathEntry entry : rawEntries) {
            buffer.append("\r\n").append(entry.getPath().toOSString());
        }
        logger.log(HdpLogger.FINEST,"resolveClasspathContainer", "return entries: " + buffer.toString());
        return rawEntries;
    }

}
