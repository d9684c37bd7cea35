/*
 * Supplies the engine's localized user-facing texts as public static String fields that Eclipse's
 * NLS fills from a properties bundle, covering download and install checks, license notices,
 * server launch and external cluster SSH errors, HDFS publishing and setup category labels.
 */
package com.fentalio.hdp.eclipse.server.engine.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
    static {
        // Runs once at class load, loading the bundle named by this class's qualified name and
        // assigning each value to the field whose name matches its key, so fields must stay
        // non-final and renames must follow the bundle keys.
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }
	
    public static String CygwinDownload_errorCheckDownloaded;
    public static String CygwinDownload_errorDownloaded;
    public static String CygwinDownload_errorDownloaded_changeUrl;
    public static String CygwinDownload_download;
    public static String RuntimeInstall_errorCheckInstalled;

    public static String HdpLecense_license_demo;
    
    public static String HdpLecense_license_installed_period;
    public static String HdpLecense_license_installed_expired;
    public static String HdpLecense_license_installed_type;
    
    public static String HdpEcoSystem_ERROR_SETUP_CONF;
    
    public static String HdpServerLaunch_license_expired;
    public static String HdpServerLaunch_license_failPublish;
    
    public static String HdpExternalCluster_sshConnectionFail;
    public static String HdpExternalCluster_sshScriptNotExist;
    public static String HdpExternalCluster_sshScriptFail;
    public static String HdpExternalCluster_sshWorkingDirNotSet;
    public static String HdpExternalCluster_sshSearchDirNotSet;
    public static String HdpExternalCluster_LicenseNotSupportExternalCluster;
    
    public static String HdpHdfsPublish;
    public static String HdpHdfsPublish_path;
    public static String HdpHdfsPublish_copy;
    public static String HdpHdfsPublish_hdfs;
    
    public static String HdpServerSetupCategory_Hadoop;
    public static String HdpServerSetupCategory_Tool;
    public static String HdpServerSetupCategory_Module;
}
