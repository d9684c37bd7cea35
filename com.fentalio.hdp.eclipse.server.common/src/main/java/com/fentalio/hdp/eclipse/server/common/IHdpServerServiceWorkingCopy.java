/*
 * Edits service ports by name, or resets the service back to defaults.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerServiceWorkingCopy extends IHdpServerService
{
    public void setDefaults();
    public void setPort(String portName, int portValue);
}
