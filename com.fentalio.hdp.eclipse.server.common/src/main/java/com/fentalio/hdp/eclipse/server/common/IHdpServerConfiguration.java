/*
 * Gives the state of one server configuration: local host name, directories and files, per-node
 * remote deploy paths, external cluster login and script settings, and the runtime configuration
 * it builds on. It also gives the server's modules, databases, info items, launch configuration
 * and service infos. Observers register through the java.beans PropertyChangeListener methods.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.beans.PropertyChangeListener;
import java.io.File;

public interface IHdpServerConfiguration
{
    /**
     * Interface constants are implicitly public static final, so callers can use these keys
     * without an instance.
     */
    public final static String __NAME_PROPERTY = "name";
    public final static String __VERSION_PROPERTY = "version";
    public final static String __MODIFY_HDP_SERVER_MODULE_PROPERTY = "modifyHdpServerModule";
    public final static String __MODIFY_HDP_SERVER_CONFIGURE = "modifyHdpServerConfig";

    public String getLocalHostname();
    public String getServerName();
    public File getLocalServerConfigDir();
    public File getLocalServerConfigFile();
    public File getLocalDirectory();
    public File getLocalServerDirectory();
    /**
     * The path is computed for the remote node passed in, so each node can get its own path.
     */
    public String getRemoteServerDeployPath(IHdpRuntimeDeployRemoteNode remoteNode);
    public File getServerInfoFile();
    public String getExternalClusterHost(); 
    public int getExternalClusterPort();
    public String getExternalClusterUser();
    public String getExternalClusterProfileScripts();
    public String getExternalClusterWorkingDir();
    public String getExternalClusterInitScript();
    public IHdpRuntimeConfiguration getRuntimeConfiguration();
    public boolean needHadoopDeploy();
    public String[] getFieldSelectItems(String group, String field);
    public IHdpDatabase[] getDatabases();
    public IHdpServerModule[] getServerModules();
    public IHdpServerInfoItem[] getServerInfoItems();
    public IHdpLaunchConfiguration getLaunchConfiguration();
    public IHdpServerServiceInfo[] getServerServiceInfos();
    public boolean hasServices();
    /**
     * Follows the java.beans listener pattern; a listener added here should be removed with the
     * matching method once it is no longer needed.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
