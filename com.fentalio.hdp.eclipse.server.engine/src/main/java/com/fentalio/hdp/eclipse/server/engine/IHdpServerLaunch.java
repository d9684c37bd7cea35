package com.fentalio.hdp.eclipse.server.engine;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;

/**
 * Interface of HDP server launch.
 * <p>
 * 
 */
public interface IHdpServerLaunch
{
  /**
   * Attribute keys used to pass launch data between the setup and execution of a launch; writer
   * and reader must use the same constants.
   */
  String HDP_LAUNCH_CONFIG = "hdpLaunchConfigure";
  String HDP_LAUNCH_TYPE = "hdpLaunchType";
  String HDP_LAUNCH_ID = "hdpLaunchID";
  String HDP_HDFS_RESOURCES = "hdpHdfsResources";
  String HDP_SERVICE = "hdpService";

  /**
   * Server-level types act on the whole cluster and service-level types act on one service;
   * HDFS_PUT publishes resources to HDFS.
   */
  public enum LaunchType {
    SERVER_CHECK,
    SERVER_START,
    SERVER_STOP,
    HDFS_PUT,
    SERVICE_CHECK,
    SERVICE_START,
    SERVICE_STOP
  }

  /**
   * Get HdpServerBehavior of the HdpServerLaunch.
   * 
   * @return - HdpServerBehavior object
   */
  public IHdpServerBehaviour getHdpServerBehaviour();

  /**
   * Initialize HdpServerLaunch with HdpServerBehavior object.
   * 
   * @param hdpBehavior
   *          - HdpServerBehavior object
   */
  public void initialize(IHdpServerBehaviour hdpBehavior);

  /**
   * Stop HDP server.
   * 
   * @param cleanup
   *          - need to cleanup temporary files
   */
  public void stop(boolean cleanup);

  /**
   * Execute HDP service.
   * 
   * @param serviceInfo
   *          - service info
   * @param action
   *          - service action
   * @param monitor
   *          - monitor
   * @throws HdpException
   *           - Exception object
   */
  public void executeAction(IHdpServerServiceBehaviour serviceInfo, IHdpServerServiceBehaviour.Action action,
      IHdpProgressMonitor monitor) throws HdpException;

  /**
   * publish HDFS resources.
   * 
   * @param resource
   *          - HDP resources
   * @param monitor
   *          - monitor
   * @return - success or failure
   * @throws HdpException
   *           - Exception object
   */
  public boolean publishHdfsResources(IHdfsResources resource, IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Check if under auto publishing.
   * 
   * @return - true if under auto publishing
   */
  public boolean isAutoPublishing();

  /**
   * Execute HDP launch.
   * 
   * @param configuration
   *          - launch configuration
   * @param launch
   *          - launch object
   * @param launchType
   *          - launch type
   * @param serviceName
   *          - service to act on
   * @param scriptServiceName
   *          - name of the service script, without ".sh"
   * @param commandOnHost
   *          - host to run the service command on, null for all hosts
   * @param resources
   *          - resources to install
   * @param monitor
   *          - monitor
   * @throws Exception
   *           - Exception object
   */
  public void execute(IHdpLaunchConfiguration configuration, IHdpLaunch launch, LaunchType launchType, String serviceName,
      String scriptServiceName, String commandOnHost, IHdfsResources resources, IHdpProgressMonitor monitor) throws Exception;
  
  /**
   * Set server is started.
   */
  public void setServerStarted();

  /**
   * Set server started with error, may for some service.
   */
  public void setServerStartedWithError();

  /**
   * Set server is stoped.
   */
  public void setServerStoped();

  /**
   * Set server is stopped with error.
   */
  public void setServerStopedWithError();

  /**
   * Set server is starting with informative message.
   * @param message - message
   * @throws HdpException - Exception object
   */
  public void setServerStarting(String message) throws HdpException;

  /**
   * Set server is stoping with informative message.
   * @param message - message
   * @throws HdpException - Exception object
   */
  public void setServerStoping(String message) throws HdpException;

  /**
   * Terminate HDP server.
   */
  public void terminateServer();

  /**
   * Set exit code.
   * 
   * @param exitCode
   *          - exit code
   */
  public void setExitCode(int exitCode);

  /**
   * Get HdpShellLogWriter object for output log.
   * 
   * @return - HdpShellLogWriter object
   */
  public IHdpShellLogWriter getHdpShellLogWriter();
}
