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
   * @param profileScript
   *          - profile script to run after login, can be null
   * @param stdOut
   *          - standard out writer of shell
   * @param stdErr
   *          - standard error writer of shell
   * @return - SSH shell object
   */
  public ISshShell createSshShell(String host, int port, String username, String profileScript, Writer stdOut,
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
   * @param packageUrl
   *          - Cygwin package URL
   * @param packages
   *          - Cygwin packages to download
   * @param runtimeConfig
   *          - runtime configuration working copy
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus downloadCygwin(String packageUrl, String packages, IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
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
   * @param cygwinHome
   *          - Cygwin home directory to deploy to
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   * @throws HdpException
   *           - Exception object
   */
  public HdpStatus deployCygwin(IHdpRuntimeConfigurationWorkingCopy serverSetting, String cygwinHome,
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
   * @param forceDownloadModules
   *          - modules whose components are downloaded again even if present
   * @param runtimeConfig
   *          - runtime configuration working copy
   * @param logWriter
   *          - log writer
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   */
  public HdpStatus installRuntime(String[] forceDownloadModules, IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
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
   * @param hosts
   *          - hosts to deploy to, should unique
   * @param logWriter
   *          - log writer
   * @param monitor
   *          - progress monitor
   * @return - Status object having all information of execution result
   */
  public HdpStatus deployRuntime(IHdpRuntimeConfigurationWorkingCopy runtimeConfig, String[] hosts,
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
   * @param host
   *          - host to test
   * @param port
   *          - SSH port of the host
   * @param user
   *          - SSH user of the host
   * @param profileScript
   *          - profile script to run after login
   * @param workingDir
   *          - working directory
   * @param userHome
   *          - user home root
   * @param cygwinPath
   *          - Cygwin home, when the runtime needs Cygwin
   * @param keytabPath
   *          - keytab path
   * @param modules
   *          - names of modules to test
   * @return - content of shell test properties file and there are some
   *         properties need to set dynamically
   * @throws Exception
   *           - Exception object
   */
  public String getShellTestPropertyContent(IHdpServerConfigurationWorkingCopy serverSetting, String host,
      int port, String user, String profileScript, String workingDir, String userHome,
      String cygwinPath, String keytabPath, Set<String> modules) throws Exception;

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
   * @param oldDatabases
   *          - databases before the change
   * @param newDatabases
   *          - databases after the change
   * @param modulesToEnable
   *          - list receiving modules only the new databases need
   * @param modulesToDisable
   *          - list receiving modules only the old databases need
   */
  public void retrieveDatabaseModulesWorkingCopy(IHdpServerConfigurationWorkingCopy serverSetting,
      IHdpDatabase[] oldDatabases, IHdpDatabase[] newDatabases,
      List<IHdpServerModuleWorkingCopy> modulesToEnable, List<IHdpServerModuleWorkingCopy> modulesToDisable);

  /**
   * Builds progress monitor items for a server action over the given services; componentNames is
   * indexed in parallel with serviceNames, one array of components per service.
   */
  public IHdpProgressMonitorItem[] getServerActionMonitorItems(String action, String[] serviceNames,
      String[][] componentNames);
}
