package com.fentalio.hdp.eclipse.server.engine;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;

/**
 * Interface of HDP server behaviour.
 * <p>
 * 
 */
public interface IHdpServerBehaviour
{
  /**
   * Get server configuration of HdpServerBehavior.
   * 
   * @return - server configuration
   * @throws HdpException
   *           - Exception object
   */
  public IHdpServerConfiguration getServerConfiguration() throws HdpException;
  
  /**
   * Get HdpShellLogWriter object for output log.
   * 
   * @return - HdpShellLogWriter object
   */
  public IHdpShellLogWriter getHdpShellLogWriter();

  /**
   * Setup launch configuration before launch.
   * 
   * @param launchType
   *          - launch type
   * @param serverService
   *          - HDP service info
   * @param hdfsResources
   *          - HDP resources
   * @param monitor
   *          - monitor
   * @throws HdpException
   *           - Exception object
   */
  public void setupLaunch(IHdpServerLaunch.LaunchType launchType, IHdpServerServiceBehaviour serverService,
      IHdfsResources hdfsResources, IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Execute HDP server action.
   * 
   * @param serverServiceInfo
   *          - HDP service info
   * @param action
   *          - HDP service action
   * @param monitor
   *          - monitor
   * @throws HdpException
   *           - Exception object
   */
  public void executeAction(IHdpServerServiceBehaviour serverServiceInfo, IHdpServerServiceBehaviour.Action action,
      IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Get HdpServerLaunch object.
   * 
   * @return - HdpServerLaunch object
   */
  public IHdpServerLaunch getHdpServerLaunch();

  /**
   * Check if server is started.
   * 
   * @return - server is started
   */
  public boolean isServerStarted();

  /**
   * Set server is starting.
   * 
   * @param launchId
   *          - start launch id
   */
  public void setServerStarting(String launchId);

  /**
   * Set server is stoping.
   * 
   * @param launchId
   *          - stop launch id
   */
  public void setServerStoping(String launchId);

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
   * Get exit code.
   * 
   * @return - exit code
   */
  public int getExitCode();
}
