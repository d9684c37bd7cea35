/*
 * Entry point for launching the server from a launch configuration. It finds the WTP server behind
 * the configuration and publishes it first when needed. It then takes the IHdpServerLaunch from
 * the server's behaviour adapter and hands both that and the launch call to a delegate built by
 * HdpServerFactory. The other ILaunchConfigurationDelegate2 methods are passed unchanged to that
 * same delegate.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.impl.server.HdpServerFactory;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;

public class HdpLaunchConfigurationDelegate implements ILaunchConfigurationDelegate2 {

    private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdpLaunchConfigurationDelegate.class);

    /**
     * Each instance has one wrapped delegate, which keeps the server launch set by the most recent
     * launch call.
     */
    private AbstractLaunchConfigurationDelegate launchConfigurationDelegate = HdpServerFactory.createLaunchConfigurationDelegate();

    public HdpLaunchConfigurationDelegate() {
        super();
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    }

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        logger.log(HdpLogger.FINEST, "launch", "start");
        IHdpServerLaunch serverLaunch = null;
        IServer server = ServerUtil.getServer(configuration);
        if (server == null) {
            logger.log(HdpLogger.SEVERE, "prepareLaunch", "Launch configuration could not find server");
        } else {
            logger.log(HdpLogger.FINEST, "prepareLaunch", "Launch server " + server.getName());

            // Ensure the server has been published
            if (server.shouldPublish()) {
                // Publishing happens only if the server wants publishing, auto-publishing is on
                // and the publish state is FULL, and even then the publish is incremental. For
                // example, a server in state INCREMENTAL launches without a publish here.
                if (ServerCore.isAutoPublishing()) {
                    if (server.getServerPublishState() == IServer.PUBLISH_STATE_FULL) {
                        logger.log(HdpLogger.FINEST, "prepareLaunch", "publish");
                        server.publish(IServer.PUBLISH_INCREMENTAL, monitor);
                    }
                }
            }

            // A server whose type has no HdpServerBehaviourDelegate adapter leaves serverLaunch
            // null.
            HdpServerBehaviourDelegate hdpServerBehaviour = (HdpServerBehaviourDelegate) server.loadAdapter(
                    HdpServerBehaviourDelegate.class, null);
            if (hdpServerBehaviour == null) {
                logger.log(HdpLogger.FINEST, "prepareLaunch", "hdpServerBehaviour is null");
            }
            else
            {
                serverLaunch = hdpServerBehaviour.getServerLaunch();
            }
        }
        // A missing server, behaviour or server launch always ends here with a warning and no
        // exception, so nothing is added to the launch.
        if (serverLaunch == null) {
            logger.log(HdpLogger.WARNING, "launch", "end with hdpecoSystem null");
            return;
        }
        // The server launch must be set before launch runs, because the wrapped delegate works
        // from it.
        launchConfigurationDelegate.setHdpServerLaunch(serverLaunch);
        launchConfigurationDelegate.launch(configuration, mode, launch, monitor);
        logger.log(HdpLogger.FINEST, "launch", "end");
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        logger.log(HdpLogger.FINEST, "buildForLaunch", "");
        // The debug framework calls the checks, the build and getLaunch before launch, so the
        // wrapped delegate may hold no server launch, or an earlier one, when these calls reach
        // it.
        return launchConfigurationDelegate.buildForLaunch(configuration, mode, monitor);
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        logger.log(HdpLogger.FINEST, "finalLaunchCheck", "");
        return launchConfigurationDelegate.finalLaunchCheck(configuration, mode, monitor);
    }

    @Override
    public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
        logger.log(HdpLogger.FINEST, "getLaunch", "");
        return launchConfigurationDelegate.getLaunch(configuration, mode);
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        logger.log(HdpLogger.FINEST, "preLaunchCheck", "");
        return launchConfigurationDelegate.preLaunchCheck(configuration, mode, monitor);
    }
}
