/*
 * Facet action delegate that writes a finest-level trace when executed and otherwise does nothing.
 */
package com.fentalio.hdp.eclipse.server.core.internal.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class InstallActionDelegate implements IDelegate {

    private final static transient HdpCoreLogger logger = new HdpCoreLogger(InstallActionDelegate.class);

    public InstallActionDelegate() {
        super();
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    }

    @Override
    public void execute(IProject project, IProjectFacetVersion fv, Object cfg, IProgressMonitor monitor)
            throws CoreException {
        // The project, facet version, configuration object and monitor are all ignored, so running
        // this action changes no project file and reports no progress or worked units on the
        // monitor.
        logger.log(HdpLogger.FINEST, "execute", "");
    }

}
