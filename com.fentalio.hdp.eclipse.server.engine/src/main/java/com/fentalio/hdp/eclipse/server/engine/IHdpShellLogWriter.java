package com.fentalio.hdp.eclipse.server.engine;

/**
 * Interface of HdpShellLogWriter.
 * <p>
 * 
 */
public interface IHdpShellLogWriter
{
  /**
   * Write log to terminal output.
   * 
   * @param log
   *          - log string
   */
  public void write(String log);
}
