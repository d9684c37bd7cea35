/*
 * A versioned profile that lists module names, each looked up for its module version.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeProfile
{
    public String getVersion();
    public String[] getModuleNames();
    public String getModuleVersion(String moduleName);
}
