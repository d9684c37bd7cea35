/*
 * Turns workspace projects into WTP server modules of one fixed module type at version 1.0. The
 * real work goes to an IHdpHdfsResourceFactoryDelegate, which the core plug-in's HDFS adapter
 * supplies when this factory is built. That delegate provides one module delegate per resource in
 * a project, plus the id and name of each resource. The inherited ProjectModuleFactoryDelegate
 * keeps the modules for each project and rebuilds them when the listener paths change.
 */
package com.fentalio.hdp.eclipse.server.core.internal.hdfs;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpHdfsResourceFactoryDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

public class HdpHdfsResourceFactoryDelegate extends ProjectModuleFactoryDelegate {

    private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdpHdfsResourceFactoryDelegate.class);

    private IHdpHdfsResourceFactoryDelegate hdfsResourceFactoryDelegate;

    public HdpHdfsResourceFactoryDelegate() {
        super();
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
        // Every later call goes through this delegate, so the HDFS adapter must be available when
        // the factory is constructed.
        hdfsResourceFactoryDelegate = HdpCorePlugin.getHdfsAdapter().createHdpHdfsResourceFactoryDelegate();
    }

    /**
     * Return the factory id used by this delegate.
     * 
     */
    public static String getFactoryId() {
        logger.log(HdpLogger.FINEST, "getFactoryId", "");
        return "fentalio.hdp.hdfs.factory";
    }

    @Override
    public ModuleDelegate getModuleDelegate(IModule module) {
        logger.log(HdpLogger.FINEST, "getModuleDelegate", "");
        return hdfsResourceFactoryDelegate.getModuleDelegate(module);
    }

    @Override
    protected IModule[] createModules(IProject project) {
        logger.log(HdpLogger.FINEST, "createModules", "");
        ModuleDelegate[] delegates = hdfsResourceFactoryDelegate.createModuleDelegates(project);
        IModule[] modules = new IModule[delegates.length];
        for (int i = 0; i < delegates.length; i++) {
            IHdpHdfsResource resource = hdfsResourceFactoryDelegate.getHdpHdfsResource(delegates[i]);
            // Each delegate gets exactly one module, built from its resource's id and name, so a
            // project with no resources yields an empty array.
            modules[i] = createModule(resource.getResourceId(), resource.getResourceName(), 
                    "fentalio.hdp.hdfs", "1.0", project);
            // The delegate is initialized only after its module exists, because initialize takes
            // that module.
            delegates[i].initialize(modules[i]);
        }
        return modules;
    }

    @Override
    protected IPath[] getListenerPaths() {
        // A change to the project description or to the facet settings file makes the base class
        // drop and rebuild the project's modules.
        return new IPath[] { new Path(".project"), new Path( ".settings/org.eclipse.wst.common.project.facet.core.xml")};
    }

    @Override
    public IModule findModule(String id) {
        return super.findModule(id);
    }
}
