package com.fentalio.hdp.eclipse.server.engine;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IHdpEngine interface defines common methods of HDP server engine for Eclipse
 * HDP tooling Server Adapter.
 * <p>
 * 
 */
public interface IHdpEngine extends IHdpCommonEngine
{
  /**
   * Shared engine built once, when the interface is first initialized; every caller of
   * IHdpEngine.API uses the same instance.
   */
  IHdpEngine API = HdpEngineFactory.createEngine();

  // Security Operations
  // Operation to check if MVN installer is allowed.
  public boolean isPermitted(String folder);

  // Operation to check if MVN installer is for demo.
  public boolean isDemo();

  /**
   * Get version of current bundle(plugin).
   * 
   * @return - version string
   */
  public String getBundleVersion();

  /**
   * Get java.home setting of JVM.
   * 
   * @return - java.home setting
   */
  public File getDefaultJVMHomeDirectory();

  /**
   * Get user default maven repository location, default is $HOME/.m2/repository.
   * 
   * @return - maven repository location
   */
  public File getMavenRepositoryDirectory();

  /**
   * Get UI interface, sometimes the engine needs the UI interface but it can
   * not get it by itself.
   * 
   * @return - UI interface of HdpShell
   */
  public IHdpShellUI getHdpShellUI();

  /**
   * Set UI interface, sometimes the engine needs the UI interface but it can
   * not get it by itself.
   * 
   * @param hdpShellUI
   *          - UI interface of HdpShell
   */
  public void setHdpShellUI(IHdpShellUI hdpShellUI);

  /**
   * Get input stream of a resource file.
   * 
   * @param filePath
   *          - resource file to get it's input stream
   * @return - input stream object
   * @throws IOException
   *           - error object
   */
  public InputStream getImage(String filePath) throws IOException;

  /**
   * Retrieve all dependent jar files(with sources) from remote server.
   * 
   * @param jarFile
   *          - jar file to retrieve
   * @throws Exception
   *           - Exception object
   */
  public void retrieveMVNFile(File jarFile) throws Exception;

  /**
   * Retrieve sample file jar from remote server.
   * 
   * @param jarFile
   *          - sample file to retrieve
   * @throws Exception
   *           - Exception object
   */
  public void retrieveSampleFile(File jarFile) throws Exception;

  /**
   * Retrieve tools jar files(with sources).
   * 
   * @param toolDir
   *          - folder to save tool jar files
   * @param preview
   *          - if preview only
   * @throws Exception
   *           - Exception object
   */
  public void retrieveToolJars(File toolDir, boolean preview) throws Exception;

  /**
   * Retrieve zip file from URL.
   * 
   * @param url
   *          - URL of zip package
   * @param destinationFolder
   *          - folder to save downloaded zip package
   * @throws IOException
   *           - Exception object
   */
  public void retrieveZipFile(String url, File destinationFolder) throws IOException;

  /**
   * Get input stream of a resource file.
   * 
   * @param resourceName
   *          - resource file to get it's input stream
   * @return - input stream object
   * @throws IOException
   *           - error object
   */
  public InputStream getResourceInputStream(String resourceName) throws IOException;

  /**
   * Create a local shell.
   * 
   * @param stdOut
   *          - standard out writer
   * @param stdErr
   *          - standard error writer
   * @return - shell object
   */
  public ILocalShell createLocalShell(Writer stdOut, Writer stdErr);

  /**
   * Create a SSH shell.
   * 
   * @param host
   *          - remote host of shell connects to
   * @param port
   *          - remote port of shell connects to
   * @param username
   *          - user name to login
   * @param password
   *          - password to use if required
   * @param stdOut
   *          - standard out writer of shell
   * @param stdErr
   *          - standard error writer of shell
   * @return - SSH shell object
   */
  public ISshShell createSshShell(String host, int port, String username, String password, Writer stdOut,
      Writer stdErr);

  /**
   * Get JDK infos found through the given SSH shell.
   * 
   * @param shell
   *          - SSH shell
   * @return - JDK infos
   */
  public IHdpJDKInfo[] getRemoteJDKInfos(ISshShell shell);

  /**
   * Get all local hostnames of the machine.
   * 
   * @return - hostname list
   */
  public String[] getLocalHostnames();

  /**
   * Get a hostname which has the same IP mask with given hostname.
   * 
   * @param hostname
   *          - given hostname
   * @param testHostnames
   *          - hostnames to be tested
   * @return - hostname having the same mask
   */
  public String getSameMaskHostname(String hostname, String[] testHostnames);

  // Cygwin Operations
  /**
   * Get all cygwin URLs and their software version from Internet.
   * 
   * @return - a map of cygwin URLs and their software versions
   * @throws HdpException
   *           - Exception object
   */
  public Map<String, String[]> getCygwinUrls() throws HdpException;

  /**
   * Check if Cygwin is running.
   * 
   * @return - result true: Cygwin is running; false: Cygwin is NOT running.
   */
  public boolean isCygwinRunning();

  /**
   * Check if default folder of Cygwin is downloaded.
   * 
   * @return - result true: default folder of Cygwin is existed and successfully
   *         downloaded. false: default folder of Cygwin is NOT existed or
   *         download failed.
   */
  public boolean isCygwinDownloaded();

  /**
   * Download Cygwin package.
   * 
   * @param url
   *          - Cygwin URL
   * @param settingUsername
   *          - setting user name to get private setting.xml, can be null
   * @param newServer
   *          - runtime configuration working copy
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus downloadCygwin(String url, String settingUsername, IHdpRuntimeConfigurationWorkingCopy newServer,
      IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Check if Cygwin is deployed.
   * 
   * @return - result true: Cygwin is deployed;
   *         false: Cygwin is NOT deployed.
   */
  public boolean isCygwinDeployed();

  /**
   * Deploy Cygwin download package.
   * 
   * @param serverSetting
   *          - configuration working copy of server
   * @param username
   *          - user name to create deploy folder. Null to skip create.
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus deployCygwin(IHdpRuntimeConfigurationWorkingCopy serverSetting, String username,
      IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Decides by Maven group id whether a runtime module may be used in demo mode; see isDemo().
   */
  public boolean isAllowDemoRuntimeModule(String groupId);

  /**
   * Check if any module need get install maven source and build.
   * 
   * @param modules
   *          - HDP install modules
   * @return - true if any modules, false if not
   */
  public boolean hasInstallMakeModules(String[] modules);

  /**
   * Check if any module need build and deploy binaries by maven package.
   * 
   * @param modules
   *          - HDP deploy modules
   * @return - true if any modules, false if not
   */
  public boolean hasDeployMakeModules(String[] modules);

  /**
   * Run shell command remotely to validate runtime modules. For example, use
   * 'java -version' to check JDK.
   * 
   * @param runtimeConfiguration
   *          - runtime configuration object
   * @return - status of validation
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus runtimeValidateModules(IHdpRuntimeConfigurationWorkingCopy runtimeConfiguration)
      throws HdpException;

  /**
   * Get runtime package download file names under user's install destination
   * folder.
   * 
   * @param runtimeSetting
   *          - runtime setting object
   * @param runtimeModule
   *          - runtime module to check if it need to check install files
   * @return - file names of runtime module download packages
   * @throws HdpException
   *           - Exception object
   */
  public String[] getRuntimeInstallPackageFileNames(Map<String, String> runtimeSetting,
      IHdpRuntimeModuleWorkingCopy runtimeModule) throws HdpException;

  /**
   * Check if runtime is installed, for example, through reading configuration
   * files.
   * 
   * @param runtimeSetting
   *          - runtime setting object
   * @param runtimeModule
   *          - runtime module to check if it need to check install files
   * @return - whether the module is installed
   * @throws HdpException
   *           - Exception object
   */
  public boolean isRuntimeModuleInstalled(Map<String, String> runtimeSetting,
      IHdpRuntimeModuleWorkingCopy runtimeModule) throws HdpException;

  /**
   * Install packages to remote server by running shell command remotely. Such
   * as run install.sh remotely. fileNames can be null, it equals to get file
   * names by getRuntimeInstallPackageFileNames().
   * 
   * @param runtimeConfiguration
   *          - configuration working copy of server
   * @param runtimeSetting
   *          - runtime setting object
   * @param runtimeModule
   *          - runtime module to check if it need to check install files
   * @param fileNames
   *          - file names to install
   * @param baseFiles
   *          - base folder of package files for Makefile
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus runtimeInstallPackageFiles(IHdpRuntimeConfigurationWorkingCopy runtimeConfiguration,
      Map<String, String> runtimeSetting, IHdpRuntimeModuleWorkingCopy runtimeModule, String[] fileNames,
      File[] baseFiles, IHdpProgressMonitor monitor) throws HdpException;

  /**
   * Get runtime package local file names, sometime need to download from remote
   * server.
   * 
   * @param runtimeSetting
   *          - runtime setting object
   * @param runtimeModule
   *          - runtime module to check if it need to check install files
   * @param downloadFolder
   *          - folder to save downloaded packages
   * @return - local downloaded file names
   * @throws HdpException
   *           - Exception object
   */
  public String[] retrieveRuntimeInstallPackageFiles(Map<String, String> runtimeSetting,
      IHdpRuntimeModuleWorkingCopy runtimeModule, File downloadFolder) throws HdpException;

  /**
   * Install new runtime to selected local directory or remote host directory.
   * 
   * @param runtimeTypes
   *          - runtime types to be installed
   * @param destinationFolder
   *          - runtime configuration working copy
   * @param logWriter
   *          - log writer
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   */
  public HdpStatus installRuntime(String[] runtimeTypes, IHdpRuntimeConfigurationWorkingCopy destinationFolder,
      IHdpShellLogWriter logWriter, IHdpProgressMonitor monitor);

  /**
   * Install new tool to selected local directory or remote host directory.
   * 
   * @param runtimeConfig
   *          - configuration working copy of runtime tool
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   */
  public HdpStatus installTool(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpProgressMonitor monitor);

  /**
   * Configure HDP runtime binaries.
   * 
   * @param runtimeConfig
   *          - configuration of HDP server runtime
   * @param modules
   *          - runtime modules to be deployed, should unique
   * @param logWriter
   *          - log writer
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   */
  public HdpStatus deployRuntime(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, String[] modules,
      IHdpShellLogWriter logWriter, IHdpProgressMonitor monitor);

  // /////////////////////////////////////////////launch related
  // /////////////////////////////////////////////////////////////////////
  /**
   * Create a HdpServerLaunch object which is used to connect Eclipse terminal
   * console and shell command.
   * 
   * @return - HdpServerLaunch object
   */
  public IHdpServerLaunch createHdpServerLaunch();

  /**
   * Start HDP server command prompt.
   * 
   * @param serverConfig
   *          - configuration object of server
   * @param launchId
   *          - launch id
   * @throws Exception
   *           - Exception object
   */
  public void launchShellCommandPrompt(IHdpServerConfiguration serverConfig, String launchId) throws Exception;

  /**
   * Create configuration from a cluster's definition network file URL.
   * 
   * @param serverSetting
   *          - server configuration working copy
   * @param configDir
   *          config dir
   * @return - error status
   */
  public HdpStatus setupExternalCluster(IHdpServerConfigurationWorkingCopy serverSetting, String configDir);

  /**
   * Get external cluster config file names.
   * 
   * @return - file names
   */
  public String[] getExternalClusterConfigFileNames();

  /**
   * Load external cluster configuration file.
   * 
   * @param serverSetting
   *          - HDP server setting
   * @param fileName
   *          - configuration file name
   * @return -info items
   */
  public IHdpServerInfoItem[] loadExternalClusterConfigFile(IHdpServerConfigurationWorkingCopy serverSetting,
      String fileName);

  /**
   * Load external cluster configuration.
   * 
   * @param serverSetting
   *          - HDP server setting
   * @return -info items
   */
  public IHdpServerInfoItem[] loadExternalClusterSetting(IHdpServerConfigurationWorkingCopy serverSetting);

  /**
   * Reset external cluster initial script.
   * 
   * @param serverSetting
   *          - HDP server setting
   */
  public void resetExternalClusterInitScript(IHdpServerConfigurationWorkingCopy serverSetting);

  /**
   * Create HDP server service behavior.
   * 
   * @param service
   *          - server service info
   * @param serverBehavior
   *          - HDP server behavior
   * @param status
   *          - HDP server service status
   * @return - HDP service behavior object
   */
  public IHdpServerServiceBehaviour createServerServiceBehaviour(IHdpServerServiceInfo service,
      IHdpServerBehaviour serverBehavior, IHdpServerServiceBehaviour.Status status);

  /**
   * Get server service behaviour statuses.
   * 
   * @param server
   *          - server setting
   * @param allService
   *          - in maintain mode all or only refreshing all
   * @return - service statuses
   * @throws Exception
   *           - Exception object
   */
  public Map<String, IHdpServerServiceBehaviour.Status> getServerServiceBehaviourProperties(
      IHdpServerConfiguration server, boolean allService) throws Exception;

  /**
   * Validate server setting.
   * 
   * @param configuraton
   *          - server setting do validate
   * @return - validation result
   */
  public HdpStatus validateServer(IHdpServerConfigurationWorkingCopy configuraton);

  /**
   * Deploy HDP server by reading and analyzing configurations.
   * 
   * @param resetHdfsDataFolder
   *          - need to reset HDFS data directory
   * @param configuration
   *          - HDP runtime configuration working copy
   * @param monitor
   *          - progress monitor
   * @return - status of deployment
   */
  public HdpStatus deployServer(boolean resetHdfsDataFolder, IHdpServerConfigurationWorkingCopy configuration,
      IHdpProgressMonitor monitor);

  /**
   * Get content of shell test properties file.
   * 
   * @param serverSetting
   *          - server setting for getting configuration files
   * @param javaHome
   *          - JAVA_HOME
   * @param verbose
   *          - verbose log
   * @param namenodeHost
   *          - namenode host name
   * @param namenodeUser
   *          - user of running namenode service
   * @param namenodePassword
   *          - password of running namenode service
   * @param kinitPath
   *          - kinit path
   * @param keytabFile
   *          - keytab file
   * @param principal
   *          - principal
   * @param nodeNames
   *          - names of nodes want to test that have same mask
   * @return - content of shell test properties file and there are some
   *         properties need to set dynamically
   * @throws Exception
   *           - Exception object
   */
  public String getShellTestPropertyContent(IHdpServerConfigurationWorkingCopy serverSetting, String javaHome,
      int verbose, String namenodeHost, String namenodeUser, String namenodePassword, String kinitPath,
      String keytabFile, String principal, Set<String> nodeNames) throws Exception;

  /**
   * Get kerberos server related modules.
   * 
   * @param serverSetting
   *          - server setting working copy
   * @return - kerberos modules of working copy
   */
  public IHdpServerModuleWorkingCopy[] getKerberosServerModulesWorkingCopy(
      IHdpServerConfigurationWorkingCopy serverSetting);

  /**
   * parse the databases as modules to other type copy modules.
   *
   * @param serverSetting
   *          - server setting working copy
   * @param binaryDatabases
   *          - binary databases
   * @param clonedDatabases
   *          - cloned databases
   * @param binaryModules
   *          - list receiving binary database modules
   * @param clonedModules
   *          - list receiving cloned database modules
   */
  public void retrieveDatabaseModulesWorkingCopy(IHdpServerConfigurationWorkingCopy serverSetting,
      IHdpDatabase[] binaryDatabases, IHdpDatabase[] clonedDatabases,
      List<IHdpServerModuleWorkingCopy> binaryModules, List<IHdpServerModuleWorkingCopy> clonedModules);

  /**
   * Builds progress monitor items for a server action over the given services; componentNames is
   * indexed in parallel with serviceNames, one array of components per service.
   */
  public IHdpProgressMonitorItem[] getServerActionMonitorItems(String action, String[] serviceNames,
      String[][] componentNames);
}
