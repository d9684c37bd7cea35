/*
 * Holds the core plug-in's translatable texts as public static String fields, which the Eclipse
 * NLS class fills once when Messages is first initialized. Callers read the fields directly. No
 * field is assigned anywhere in this class except through that loading step, so the values depend
 * entirely on the properties bundle that NLS finds for this class name and the current locale.
 */
package com.fentalio.hdp.eclipse.server.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Fields stay public and non-final because NLS sets them by reflection. Each field name is its
 * lookup key, so a field name and its key in the bundle must match character for character,
 * spelling included.
 */
public class Messages extends NLS  {

    // Command names
    public static String AddModuleCommand;

    public static String RemoveModuleCommand;
    
    public static String ModifyDeployPropertyCommand;
    
    public static String ModifySettingPropertyCommand;

    public static String AddHdpDatabaseCommand;

    public static String ModifyHdpDatabaseCommand;
    
    public static String RemoveHdpDatabaseCommand;
    
    public static String ModifyHdpModuleCommand;
    
    public static String ServerServiceCommand;
    
    public static String ExternalClusterCommand;
    
    // Runtime Errors
    public static String HdpRuntime_errorLicenseExpired;

    /**
     * The HdpRuntime_ prefix only groups names; NLS treats the prefix as an ordinary part of the
     * key.
     */
    public static String HdpRuntime_errorReadOnly;
    
    public static String HdpRuntime_errorInstallDirTrailingSlash;
    
    public static String HdpRuntime_errorJRE;
    
    public static String HdpRuntime_hdpsvrRequiredInstallDirStatus;

    public static String HdpRuntime_errorRuntimeDownload;

    public static String HdpRuntime_errorJDKHomeDiff;

    public static String HdpRuntime_errorJvmInstall;

    public static String HdpRuntime_errorVmInstall;

    public static String HdpRuntime_errorJDK;
    
    public static String HdpRuntime_errorJREVersion;
    
    public static String HdpRuntime_errorJDKHome;

    public static String HdpRuntime_errorJDKHomeDirectory;

    public static String HdpRuntime_errorJDKCompiler;

    public static String HdpRuntime_errorJDKTools;

    public static String HdpRuntime_errorCygwinDeploy;
    
    public static String HdpRuntime_errorCygwinCheckError;
    
    public static String HdpRuntime_errorEcoSystemInstall;

    public static String HdpRuntime_errorEcoSystemInstallMissing;

    public static String HdpRuntime_errorHadoopDeploy;
    
    public static String HdpRuntime_errorDeployMissing;

    public static String HdpRuntime_errorVersionDifferentDeployed;
    
    public static String HdpRuntime_errorDeployVersion;
    
    public static String HdpRuntime_errorHostDeployVersion;

    public static String HdpRuntime_errorHostDeployType;
    
    public static String HdpRuntime_errorNotDeployHosts;
    
    public static String HdpRuntime_errorException;
    
    public static String HdpRuntime_errorLoadLatestVersion;

    public static String HdpRuntime_errorLoadLatestVersionByModules;
    
    public static String HdpRuntime_errorRemoveLatestVersionByModules;

    public static String HdpRuntime_errorNotSetup;

    public static String HdpRuntime_errorSshHost;
    
    public static String HdpRuntime_errorSshPort;

    public static String HdpRuntime_errorSshUser;
    
    public static String HdpRuntime_errorSshConnection;

    public static String HdpRuntime_errorSshMakeWorkingDir;
    
    public static String HdpRuntime_errorSshCheckWorkingDir;

    /**
     * Renaming any of these fields without renaming the bundle key leaves the field without its
     * text.
     */
    public static String HdpConfigurationXml_errorCouldNotLoadConfiguration;
    
    public static String HdpConfigurationXml_errorCouldNotSaveConfiguration;
    
    // Behaviour
    public static String HdpServerBehaviour_publishServerTask;
    
    // Delegate
    
    public static String HdpServerDelegate_errorNoConfiguration;
    
    public static String HdpServerDelegate_errorConfigurationProjectClosed;
    
    public static String HdpServerDelegate_errorHdfsModulesOnly;
    
    public static String HdpServerDelegate_errorSpaceInPath;

    public static String HdpServerDelegate_errorSpaceInSeverName;
    
    public static String HdpServerDelegate_errorHostname;
    
    public static String HdpServerDelegate_errorLicenseExpired;

    public static String HdpServerDelegate_ServerComponentNotSetup;
    
    public static String HdpServerDelegate_ExternalClusterHostNotSetup;
    
    public static String HdpServerDelegate_ExternalClusterNotSetup;
    
    // Configuration
    
    public static String HdpServerConfiguration_loadingTask;

    /**
     * Adding a new message means adding both a field here and a key of the same name to the
     * bundle.
     */
    public static String HdpServerConfiguration_errorDuplicateAddHdpHdfsResource;

    public static String HdpServerConfiguration_errorNotExistRemoveHdpHdfsResource;
    
    public static String HdpServerConfiguration_publishConfigurationTask;
    
    public static String HdpServerConfiguration_errorPublishConfiguration;
    
    public static String HdpServerConfiguration_publisherPublishTask;
    
    public static String HdpServerConfiguration_errorCopyingFile;
    
    // Ecosystem install
    
    public static String HdpEcoSystemInstall_Task;

    public static String HdpEcoSystemInstall_TaskConfig;
    
    public static String HdpEcoSystemInstall_TaskPrepare;
    
    public static String HdpEcoSystemInstall_TaskDownload;
    
    public static String HdpEcoSystemInstall_TaskBuildModules;
        
    public static String HdpEcoSystemInstall_TaskDownloadCygwin;

    public static String HdpEcoSystemInstall_TaskDeployCygwin;
    
  
    public static String HdpEcoSystemInstall_TaskInstallTestTool;
    
    public static String HdpEcoSystemInstall_TaskInstall;
    
    public static String HdpEcoSystemInstall_TaskDeploy;
    
    public static String HdpEcoSystemInstall_TaskToolInstall;
    
    public static String HdpEcoSystemInstall_TaskClean;
    
    // Launch
    
    public static String HdpServerLaunch_license_expired;
    
    // Delegate
    
    public static String HdpServerBehaviourDelegate_no_server_behaviour;
    
    /**
     * Field order and the comments between groups play no part in loading, because NLS matches by
     * name alone.
     */
    public static String HdpServerBehaviourDelegate_no_service;
    
    // HDFS
    
    public static String HdpHdfsPublish;
    
    
    static {
        // Runs once when the class is initialized, before any field can be read. The bundle name
        // is this class's fully qualified name, so NLS looks for a Messages properties file in
        // this package and tries locale-specific variants first. A field whose key is absent is
        // not left null: NLS fills it with a text that notes the missing message.
        NLS.initializeMessages(Messages.class.getName(), Messages.class);
    }
    
}
