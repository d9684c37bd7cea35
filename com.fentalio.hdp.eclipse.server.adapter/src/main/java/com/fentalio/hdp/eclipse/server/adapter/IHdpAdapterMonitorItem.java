package com.fentalio.hdp.eclipse.server.adapter;

/**
 * One step of a server action, with its share of the work.
 */
public interface IHdpAdapterMonitorItem
{
  /**
   * A lowercase key such as "hive started", while the label upper-cases the module name.
   */
  String getKey();

  String getLabel();

  /**
   * The step's share of the total work; start and stop steps weigh 10 each.
   */
  int getWork();
}
