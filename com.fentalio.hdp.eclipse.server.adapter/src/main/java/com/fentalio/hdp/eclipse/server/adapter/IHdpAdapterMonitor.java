package com.fentalio.hdp.eclipse.server.adapter;

/**
 * Progress and log output of an adapter job.
 */
public interface IHdpAdapterMonitor
{
  void monitorLine(String line);

  void log(byte level, String method, String message, Throwable error);
}
