package com.fentalio.hdp.eclipse.server.adapter;

import com.fentalio.hdp.eclipse.server.adapter.impl.HdpAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The product-specific part of the HDP server tooling: resources, module rules, deploy types and
 * the host setup, used by the engine.
 */
public interface IHdpAdapter
{
  /**
   * Shared adapter built once, when the interface is first initialized.
   */
  IHdpAdapter API = HdpAdapterFactory.createAdapter();

  /**
   * What the shell test properties hold: DEMO the connection only, NORMAL also the services,
   * ADMIN also the super user.
   */
  enum TestMode { DEMO, NORMAL, ADMIN }

  /**
   * Each call returns a new Properties object, so a caller may change it without affecting later
   * calls.
   */
  Properties getDefaultEnvProperties();

  File getWorkspaceDir();

  /**
   * Resources found under this directory override the bundled ones of the same path.
   */
  File getRuntimeRoot();

  String getBundleVersion();

  File getDefaultJVMHomeDirectory();

  File getMavenRepositoryDirectory();

  InputStream getRuntimeConfigurationInputStream() throws Exception;

  /**
   * The edition-specific file is tried first, then the module-wide one. The result is null when
   * neither exists.
   */
  InputStream getRuntimeModulePropertyInputStream(String module, String edition) throws IOException;

  /**
   * @param subSetting the sub-setting whose defaults are read in place of the module's, or null
   */
  InputStream getRuntimeModuleDefaultPropertyInputStream(String module, String edition, String subSetting)
    throws IOException;

  InputStream getImage(String name) throws IOException;

  void retrieveMVNFile(File file, boolean createDemo) throws Exception;

  void retrieveSampleFile(File file, boolean createDemo) throws Exception;

  void retrieveExternalClusterSetupFile(File file) throws Exception;

  void retrieveToolJars(File target, boolean withSource) throws Exception;

  /**
   * A missing zip resource writes nothing and raises no error, so callers check target.exists()
   * afterwards.
   */
  void retrieveZipFile(String zipName, File target) throws IOException;

  /**
   * A copy under the runtime root wins over the classpath resource. The result is null when the
   * path is found nowhere.
   */
  InputStream getResourceInputStream(String path) throws IOException;

  void retrieveInstallFile(String module, String edition, File bundleDir) throws IOException;

  String[] getDownloadModules();

  String[] getInstallModules();

  boolean hasInstallMakeModules(String[] installModules);

  boolean hasDeployMakeModules(String[] deployModules);

  /**
   * @return the message of the first version mismatch, or null when the versions fit
   */
  String validateRuntimeModules(Map<String, String> moduleWithVersionMap);

  /**
   * Depends on the versions of the other selected modules. For most modules the result is null.
   */
  String getMouldeClassifier(String module, Map<String, String> moduleWithVersionMap);

  /**
   * @return {@code <urlProps[urlName]>/<urlPath>/<versionPrefix><version><versionSuffix>}
   */
  String getModuleDownloadUrl(
    Map<String, String> urlProps,
    String moduleName,
    String version,
    String urlName,
    String urlPath,
    String versionPrefix,
    String versionSuffix);

  void retrieveInstallModuleProjectSetting(
    String module,
    String moduleVersion,
    IHdpAdapterDistribution[] distributions,
    Map<String, String> properties,
    List<String> distNames);

  /**
   * May return null instead of an empty array.
   */
  String[] getMakeParameters(String module, Map<String, String> moduleWithVersionMap);

  IHdpAdapterDeployNodeType createDefaultAdapterDeployNodeType();

  IHdpAdapterDeployNodeType[] getAdapterDeployNodeTypes();

  IHdpAdapterDeployType[] getAdapterDeployTypes();

  IHdpAdapterDeployType createAdapterDeployType(String code);

  String[] getExternalClusterConfigFileNames();

  String[] getExternalClusterEdgeServerConfigFilePaths();

  IHdpAdapterServerInfoItem[] loadExternalClusterConfigFile(
    IHdpAdapterParser parser,
    String[] configFileNames,
    IHdpAdapterServerInfoItem[] serverInfoItems)
    throws Exception;

  String[] getExternalClusterCommandFileNames();

  boolean isExternalClusterValidSetup(IHdpAdapterServerInfoItem[] serverInfoItems);

  /**
   * The keys of deployTypes are host names, and the result is a subset of them.
   */
  String[] getServerComponentHost(
    String module,
    String component,
    String nameNode,
    Map<String, IHdpAdapterDeployType> deployTypes);

  /**
   * Returns an error message, or null when the fields are valid.
   */
  String validateModuleDeployFields(Map<String, Map<String, String>> moduleFieldsMap);

  /**
   * Returns an error message, or null when the server layout is valid.
   */
  String validateServer(
    String[] localhosts,
    Map<String, IHdpAdapterDeployNodeType> nodeTypes,
    Map<String, Map<String, String[]>> data);

  String[] getDatabaseModuleNames(String[] jdbcUrls);

  String[] getKerberosModuleNames();

  String[] getDefaultGroups();

  String[] getGroups(String userId);

  /**
   * @param cleanAll whether the whole server tree is removed before the setup
   */
  IHdpHostSetup createServerSetup(
    IHdpHostSetupExecutor hostSetupExecutor,
    boolean cleanAll,
    IHdpHostSetupConfig setupConfig);

  /**
   * The action is "start", "stop" or "status"; any other value gives an empty array.
   */
  IHdpAdapterMonitorItem[] getServerActionMonitorItems(
    String action, String[] deployedModules, String[][] deployedGroups);

  IHdpAdapterServerInfoItem createAdapterServerInfoItem(String name, String serviceName, String value);

  String[] getModuleTestByCommand();

  /**
   * Values that are null, and a port of 0 or below, are left out of the content.
   */
  String getShellTestPropertyContent(
    IHdpAdapterServerInfoItem[] serverInfoItems,
    String[] demoModules,
    String host,
    int port,
    String user,
    String profileScripts,
    String workingDir,
    String userHome,
    String cygwinPath,
    String keytabPath,
    TestMode testMode);
}
