/*
 * Callback for each output line; it may throw HdpException while handling a line.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IShellOutputMonitor
{
    public void monitorLine(String line) throws HdpException;
}
