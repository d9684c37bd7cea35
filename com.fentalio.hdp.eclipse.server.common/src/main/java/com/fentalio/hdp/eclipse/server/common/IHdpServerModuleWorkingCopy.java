/*
 * Editable server module: toggles enable, forces deploy, and hands out working copies of its
 * setting and components for further edits.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerModuleWorkingCopy extends IHdpServerModule
{
    public void setEnable(boolean enable);
    public void forceDeploy(boolean needDeploy);
    public IHdpServerSettingWorkingCopy getModuleSettingWorkingCopy();
    public IHdpServerComponentWorkingCopy[] getServerComponentsWorkingCopy();
}
