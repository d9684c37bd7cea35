package com.fentalio.hdp.eclipse.server.engine;

/**
 * Interface of HdpLauncher.
 * <p>
 * 
 */
public interface IHdpLaunch
{
  /**
   * Detaches this launch from whatever registered it; called when the launch is finished or
   * abandoned.
   */
  void removeLaunch();
}
