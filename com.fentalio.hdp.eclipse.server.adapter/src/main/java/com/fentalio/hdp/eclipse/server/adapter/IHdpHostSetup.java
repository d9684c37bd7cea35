package com.fentalio.hdp.eclipse.server.adapter;

/**
 * Writes the configuration of one host.
 */
public interface IHdpHostSetup
{
  void deploy(IHdpAdapterMonitor monitor) throws Exception;
}
