package com.fentalio.hdp.eclipse.server.engine;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;

/**
 * Interface of HDP server service behaviour.
 * <p>
 * 
 */
public interface IHdpServerServiceBehaviour
{
  /**
   * Actions that can be requested on a single service; Refresh only updates the reported status.
   */
  public enum Action {
    Start, Stop, Restart, Refresh
  }

  /**
   * Lower-case constant names, so their name() strings are lower case, such as "started", when
   * they are stored or compared as text.
   */
  public enum Status {
    started, stopped, unknown
  }

  /**
   * Get server service status.
   * 
   * @return - service status
   */
  public Status getStatus();

  /**
   * Get server service info.
   * 
   * @return - service info
   */
  public IHdpServerServiceInfo getServerServiceInfo();

  /**
   * Set service status.
   * 
   * @param status
   *          - service status
   */
  public void setStatus(Status status);

  /**
   * Execute HDP service action.
   * 
   * @param action
   *          - action to execute
   * @param monitor
   *          - progress monitor
   * @throws HdpException
   *           - Exception object
   */
  public void executeAction(Action action, IHdpProgressMonitor monitor) throws HdpException;
}
