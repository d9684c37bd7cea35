/*
 * Answers whether a project has a given facet. The tested object must be an IProject and the
 * expected value a String facet id; the facets manager then builds the project's faceted view and
 * checks it for that facet. Every other combination of inputs yields false.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdfsFacetTester;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/*
 * Used to test project facets installed in Eclipse 
 */
class ProjectFacetTester implements IHdfsFacetTester {

    private static final transient HdpUILogger logger = new HdpUILogger(ProjectFacetTester.class);
    
    @Override
    public boolean test(Object object, String property, Object[] args, Object value) {
        logger.log(HdpLogger.FINEST, "test", "" );
        
        // A value that is not a String, or an object that is not an IProject, falls through to the
        // final false.
        if (value instanceof String) {
            String id = (String) value;
            
            IProject project  = null;
            IFacetedProject fproj = null;
            
            if (object instanceof IProject)
                project = (IProject) object;
            
            if (project != null) {
                try {
                    fproj = ProjectFacetsManager.create(project);
                }
                catch (CoreException ex) {
                    logger.log(HdpLogger.INFO, "test", "Fail to test, " + ex.getMessage() );
                    return false;
                }
                
                // A null faceted project also falls through to false.
                if (fproj != null) {
                    IProjectFacet facet = ProjectFacetsManager.getProjectFacet(id);
                    return fproj.hasProjectFacet(facet);
               }
            }
        }
        return false;
    }
}
