/*
 * Extends a runtime module with a working version that callers can read and replace.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeModuleWorkingCopy extends IHdpRuntimeModule
{
    public String getWorkingVersion();
    public void setWorkingVersion(String newVersion);
}
