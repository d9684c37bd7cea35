package com.fentalio.hdp.eclipse.server.adapter;

/**
 * A named value that a server publishes, such as the HDFS URI.
 */
public interface IHdpAdapterServerInfoItem
{
  /**
   * A name may repeat with different values, for example one item per Kafka bootstrap address.
   */
  String getItemName();

  String getItemValue();

  String getServiceName();
}
