package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterServerInfoItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class HdpUtils
{
  /**
   * Server info items read from an external cluster's configuration files:
   * {item name, value prefix, key, port key or none}. The value is
   * {@code <prefix><key's value>[:<port key's value>]}. Keys of a hue.ini carry their section
   * path.
   */
  private static final String[][] CONFIG_ITEMS =
  {
    { "hadoop_hdfs_defaultFS", "", "fs.defaultFS" },
    { "hadoop_hdfs_defaultFS", "", "hadoop.hdfs_clusters.default.fs_defaultfs" },
    { "hadoop_yarn_resource_manager", "", "yarn.resourcemanager.address" },
    { "hadoop_yarn_resource_manager", "", "hadoop.yarn_clusters.default.resourcemanager_host",
      "hadoop.yarn_clusters.default.resourcemanager_port" },
    { "hive_server2_jdbc_url", "jdbc:hive2://", "beeswax.hive_server_host", "beeswax.hive_server_port" },
    { "impala_address", "", "impala.server_host", "impala.server_port" },
    { "oozie_url", "", "liboozie.oozie_url" },
    { "solr_url", "", "search.solr_url" },
    { "zookeeper_address", "", "zookeeper.clusters.default.host_ports" }
  };

  private HdpUtils() {}

  /**
   * The encrypted resources (/dat/*.dat) are not part of this build, and no decoder for them is:
   * this always fails.
   */
  static void decrypt(InputStream in, OutputStream out, String key)
    throws IOException
  {
    throw new IOException("Encrypted resources can't be read in this build");
  }

  /**
   * Reads the configuration files (*.ini as hue.ini, others as Hadoop XML) and sets the server
   * info items found in them: a value read replaces the first item of that name, or is added.
   * Items not found in the files stay as they are.
   */
  static IHdpAdapterServerInfoItem[] loadConfigFiles(
    IHdpAdapterParser parser,
    String[] configFiles,
    IHdpAdapterServerInfoItem[] serverInfoItems)
    throws Exception
  {
    // The array is copied into an ArrayList because a list from Arrays.asList alone is fixed-size
    // and add would throw. The caller's array is left unchanged.
    List<IHdpAdapterServerInfoItem> items = new ArrayList<IHdpAdapterServerInfoItem>(Arrays.asList(serverInfoItems));
    // Files are read in the given order, so a value from a later file replaces one that an earlier
    // file set for the same item name.
    for(String configFile: configFiles)
    {
      // Only a case-sensitive ".ini" suffix selects the hue.ini parser. "HUE.INI" is read as
      // Hadoop XML.
      Map<String, String> props = configFile.endsWith(".ini") ? 
        parser.parseHueIni(configFile) : parser.parseXmlProperties(configFile);
      // Two entries share an item name, so when both keys are present in one file, the later
      // entry's value wins.
      for(String[] configItem: CONFIG_ITEMS)
      {
        String value = props.get(configItem[2]);
        if(value == null) continue;
        if(configItem.length > 3)
        {
          String port = props.get(configItem[3]);
          if(port == null) continue;
          value += ":" + port;
        }
        setItem(items, configItem[0], configItem[1] + value);
      }
    }
    return items.toArray(new IHdpAdapterServerInfoItem[items.size()]);
  }

  static IHdpAdapterServerInfoItem createServerInfoItem(String name, String value, String serviceName)
  {
    return new ServerInfoItem(name, value, serviceName);
  }

  /**
   * Only the first item with a matching name is replaced, and it keeps its service name. A newly
   * added item has a null service name.
   */
  private static void setItem(List<IHdpAdapterServerInfoItem> items, String name, String value)
  {
    for(int i=0; i<items.size(); i++)
    {
      IHdpAdapterServerInfoItem item = items.get(i);
      if(name.equals(item.getItemName()))
      {
        items.set(i, createServerInfoItem(name, value, item.getServiceName()));
        return;
      }
    }
    items.add(createServerInfoItem(name, value, null));
  }

  /**
   * Items are immutable, so setItem swaps in a new item instead of changing one.
   */
  private static final class ServerInfoItem implements IHdpAdapterServerInfoItem
  {
    private final String itemName;
    private final String itemValue;
    private final String serviceName;

    ServerInfoItem(String itemName, String itemValue, String serviceName)
    {
      this.itemName = itemName;
      this.itemValue = itemValue;
      this.serviceName = serviceName;
    }

    @Override
    public final String getItemName()
    {
      return itemName;
    }

    @Override
    public final String getItemValue()
    {
      return itemValue;
    }

    @Override
    public final String getServiceName()
    {
      return serviceName;
    }
  }
}
