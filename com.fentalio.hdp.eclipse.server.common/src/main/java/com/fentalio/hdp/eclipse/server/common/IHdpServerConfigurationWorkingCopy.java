/*
 * Editable server configuration: adds load and save, a setter for the local host name, setters for
 * the external cluster fields, database add, modify, remove and reset, and module updates.
 * Loading, saving, refreshing node setup and cloning can throw HdpServerConfigurationException.
 * isServerDirty exposes a dirty flag for the working copy.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpServerConfigurationWorkingCopy extends IHdpServerConfiguration
{
    public boolean isServerDirty();
    public void setLocalHostname(String hostname);
    /**
     * Loading needs the version, name, config directory and config file together in one call.
     */
    public void load(String version, String name, File configDir, File configFile) throws HdpServerConfigurationException;
    /**
     * needPublish is passed with each save, so the caller decides per save whether publishing is
     * requested.
     */
    public void save(boolean needPublish) throws HdpServerConfigurationException;
    public void setNeedHadoopDeploy(boolean needDeploy);
    public IHdpServerModuleWorkingCopy[] getServerModulesWorkingCopy();
    /**
     * One call sets the enable flag, the deploy need and the setting for a module, so these three
     * changes arrive together.
     */
    public void updateServerModule(IHdpServerModuleWorkingCopy serverModule, boolean enable, boolean needDeploy,
            IHdpServerSettingWorkingCopy serverSetting);
    public void refreshNodesSetup() throws HdpServerConfigurationException;
    /**
     * Default host setup and host selection are separate steps; defaultHosts changes how hosts are
     * picked.
     */
    public void setupDefaultServerHosts();
    public void selectServerHosts(boolean defaultHosts);
    public void setExternalClusterHost(String externalClusterHost);
    public void setExternalClusterPort(int externalClusterPort);
    public void setExternalClusterUser(String externalClusterUser);
    public void setExternalClusterProfileScripts(String externalClusterProfileScripts);
    public void setExternalClusterWorkingDir(String externalClusterWorkingDir);
    public void setExternalClusterInitScript(String externalClusterInitScript);
    public void addDatabase(IHdpDatabase database);
    /**
     * Returns a boolean, as removeDatabase does, so callers can tell whether the change was made.
     */
    public boolean modifyDatabase(IHdpDatabase database, IHdpDatabase newDatabase);
    public boolean removeDatabase(IHdpDatabase database);
    public void defaultDatabases();
    public void setServerInfoItems(IHdpServerInfoItem[] items);
    /**
     * Cloning can fail with HdpServerConfigurationException, like load and save.
     */
    public IHdpServerConfigurationWorkingCopy cloneServerConfiguration() throws HdpServerConfigurationException;
}
