package com.fentalio.hdp.eclipse.server.adapter;

import java.util.Map;

/**
 * File operations of a host setup on the configuration files of the target host.
 */
public interface IHdpHostSetupConfigExecutor
{
  String getFileName(String path) throws Exception;

  boolean exists(String path) throws Exception;

  void mkdirs(String path) throws Exception;

  String[] listDir(String path) throws Exception;

  void copyFile(String fromPath, String toPath) throws Exception;

  void copyDirectory(String fromPath, String toPath) throws Exception;

  /**
   * Replaces each {@code ${a:b}} in the values of map with the first of a, b found in valueMap.
   */
  void resolveProperyValues(Map<String, String> map, Map<String, String> valueMap, boolean bRemoveNotResolved);

  void replaceProperties(String path, Map<String, String> properties) throws Exception;

  void writeFile(String path, String content) throws Exception;

  void writeProperties(String path, Map<String, String> properties) throws Exception;

  void replaceXmlProperties(String path, Map<String, String> properties, String[] updProps, String[] delProps)
    throws Exception;

  /**
   * Queues a command that runs on the target host once the configuration is uploaded.
   */
  void addExecute(String[] value);
}
