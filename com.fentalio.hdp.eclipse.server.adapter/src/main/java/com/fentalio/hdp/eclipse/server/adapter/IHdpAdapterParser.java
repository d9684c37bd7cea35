package com.fentalio.hdp.eclipse.server.adapter;

import java.util.Map;

/**
 * Reads the configuration files of an external cluster.
 */
public interface IHdpAdapterParser
{
  /**
   * Reads a Hadoop {@code <configuration><property>} file.
   */
  Map<String, String> parseXmlProperties(String config) throws Exception;

  /**
   * Reads a hue.ini file; each key is prefixed with its section path, e.g.
   * {@code liboozie.oozie_url}.
   */
  Map<String, String> parseHueIni(String config) throws Exception;
}
