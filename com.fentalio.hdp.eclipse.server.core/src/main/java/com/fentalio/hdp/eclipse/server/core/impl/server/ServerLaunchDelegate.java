/*
 * Runs a server launch from an Eclipse launch configuration. launch fills in missing attributes on
 * a working copy (launch ID, launch type, configuration map) and parses the optional service and
 * HDFS resource attributes. It then moves the server into a starting or stopping state, saves the
 * working copy and hands everything to the IHdpServerLaunch given earlier through
 * setHdpServerLaunch. A failed execution is logged and reported through the server state and an
 * exit code of -1 rather than thrown.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.core.HdpCoreUtil;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.server.AbstractLaunchConfigurationDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerBehaviourEx;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

class ServerLaunchDelegate extends AbstractLaunchConfigurationDelegate {
    private static final transient HdpCoreLogger logger = new HdpCoreLogger(
            ServerLaunchDelegate.class);
    
    /**
     * Must be set before launch; while it is null, launch logs and returns without touching the
     * configuration.
     */
    private IHdpServerLaunch serverLaunch;
    
    @Override
    public void setHdpServerLaunch(IHdpServerLaunch serverLaunch) {
        this.serverLaunch = serverLaunch;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
            IProgressMonitor monitor) throws CoreException {
        if (serverLaunch == null) {
            logger.log(HdpLogger.SEVERE, "launch", "hdpServerLaunch is null");
            return;
        }
        
        // Attributes are written to this working copy and persisted only by doSave below, so an
        // exception before that point leaves the stored configuration unchanged.
        ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
        
        String id = wc.getAttribute("hdpLaunchID", (String) null);
        if (id == null) {
            // The ID is the current time in milliseconds as a decimal string, and it is written
            // only when none is stored.
            wc.setAttribute("hdpLaunchID", System.currentTimeMillis() + "");
        }
        
        String launchTypeStr = wc.getAttribute("hdpLaunchType", (String) null);
        if (launchTypeStr == null) {
            launchTypeStr = IHdpServerLaunch.LaunchType.SERVER_START.toString();
            wc.setAttribute("hdpLaunchType", launchTypeStr);
        }
        // valueOf throws IllegalArgumentException for a stored name that is not a LaunchType
        // constant, and that exception is not caught here.
        IHdpServerLaunch.LaunchType launchType = IHdpServerLaunch.LaunchType.valueOf(launchTypeStr);
        
        Map<String, String> configMap =
                (Map<String, String>) wc.getAttribute("hdpLaunchConfigure", (Map<String, String>) null);
        // When no configuration map is stored, the server behaviour is asked to write one into the
        // working copy and the map is then read back; an HdpException from that setup becomes a
        // CoreException.
        if (configMap == null) {
            try {
                IHdpServerBehaviourEx behaviour =
                        (IHdpServerBehaviourEx) serverLaunch.getHdpServerBehaviour();
                behaviour.setupLaunchConfiguration(wc);
            } catch (HdpException e) {
                throw HdpCoreUtil.toCoreException(e);
            }
            configMap =
                    (Map<String, String>) wc.getAttribute("hdpLaunchConfigure",
                            (Map<String, String>) null);
        }
        
        IHdpLaunchConfiguration config = IHdpCommon.API.createLaunchConfiguration(configMap);
        
        String host = null;
        String moduleName = null;
        String serviceName = null;
        String service = wc.getAttribute("hdpService", (String) null);
        if (service != null) {
            // The expected format is "host:module:service". A value with fewer than two colons
            // throws ArrayIndexOutOfBoundsException.
            String[] array = service.split(":");
            host = array[0];
            moduleName = array[1];
            // Parts after the third are ignored: "node1:hdfs:namenode:x" still gives host node1,
            // module hdfs and service namenode.
            serviceName = array[2];
        }
        
        IHdfsResources hdfsResources = null;
        List<String> list = wc.getAttribute("hdpHdfsResources", (List<String>) null);
        // Without this attribute, hdfsResources stays null and is passed to execute as null.
        if (list != null) {
            hdfsResources = IHdpCommon.API.createHdfsResources();
            hdfsResources.addResources(list.toArray(new String[list.size()]));
        }
        
        logger.log(HdpLogger.FINEST, "launch", "setupLaunch: " + launchType.name());

        try {
            // Only SERVER_START and SERVER_STOP change the server state before execution; other
            // launch types go straight to execution.
            if (launchType == IHdpServerLaunch.LaunchType.SERVER_START) {
                serverLaunch.setServerStarting(mode);
            } else if (launchType == IHdpServerLaunch.LaunchType.SERVER_STOP) {
                serverLaunch.setServerStoping(mode);
            }
        } catch (HdpException e) {
            throw HdpCoreUtil.toCoreException(e);
        }
        
        try {
            logger.log(HdpLogger.FINEST, "launch", "run");
            // Saving here persists the defaults and configuration map written above, and only
            // after the state change has succeeded.
            wc.doSave();
            HdpLaunch hdpLaunchWrapper = new HdpLaunch(launch);
            HdpMonitor hdpMonitor = new HdpMonitor(monitor);
            IHdpProgressMonitor progressMonitor =
                    IHdpCommon.API.createProgressMonitor(hdpMonitor, "Server Launchg");
            serverLaunch.execute(config, hdpLaunchWrapper, launchType, moduleName, serviceName, host,
                    hdfsResources, progressMonitor);
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE, "launch", "fail to run: " + e.getMessage(), e);
            if (launchType == IHdpServerLaunch.LaunchType.SERVER_START
                    || launchType == IHdpServerLaunch.LaunchType.SERVER_STOP) {
                serverLaunch.setServerStoped();
            }
            serverLaunch.setExitCode(-1);
            logger.log(HdpLogger.FINEST, "launch", "execute exit code: -1");
        }
        
    }
    
}
