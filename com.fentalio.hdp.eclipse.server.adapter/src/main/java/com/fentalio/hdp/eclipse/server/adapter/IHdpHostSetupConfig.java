package com.fentalio.hdp.eclipse.server.adapter;

import java.util.Map;

/**
 * The configuration that the setup of one host writes: its modules, variables and properties.
 * The returned property maps may be changed by the caller.
 */
public interface IHdpHostSetupConfig
{
  /**
   * Whether properties are read for the client or for the server side of a module.
   */
  enum ClientServeType { client, server }

  IHdpHostSetupConfig cloneDemoSetupConfig() throws Exception;

  boolean isDemo();

  String[] getRuntimeAllModuleNames();

  String getRuntimeID();

  String getRuntimeUnixPath();

  String getServerUnixPath();

  String getHost();

  String getUserGroupsContent();

  String[] getPrincipals();

  boolean isKerberos();

  boolean hasModule(String moduleName);

  String getVariableValue(String key);

  void setGlobalVariableValue(String key, String value);

  boolean isServerHost(String moduleName, String serviceName);

  boolean isClientDeploy(String moduleName);

  Map<String, String> getModuleProps(String moduleName, ClientServeType type);

  /**
   * index selects one of the getNumOfServers(moduleName, serviceName) servers of that service.
   */
  Map<String, String> getModulePropsByServiceIndex(String moduleName, ClientServeType type,
    String serviceName, int index);

  Map<String, String> getModuleSubProps(String moduleName, String settingName);

  Map<String, String> getModuleSubPropsByClient(String moduleName, String settingName, String serviceName);

  Map<String, String> getModuleSubPropsByServiceIndex(String moduleName, String settingName,
    String serviceName, int index);

  int getNumOfServers(String moduleName, String serviceName);

  String[] getNewDirectoryPaths();

  String getSetupInfoContent() throws Exception;
}
