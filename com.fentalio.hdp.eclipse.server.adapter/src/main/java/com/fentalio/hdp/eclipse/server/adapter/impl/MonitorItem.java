/*
 * Holds one server-action step: its key, display label and integer share of the work, all fixed
 * when it is built.
 */
package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitorItem;

final class MonitorItem implements IHdpAdapterMonitorItem
{
  private final String key;
  private final String label;
  /**
   * The work is stored as given, and no range is checked.
   */
  private final int    work;

  MonitorItem(String key, String label, int work)
  {
    this.key = key;
    this.label = label;
    this.work = work;
  }

  @Override
  public final String getKey()
  {
    return key;
  }

  @Override
  public final String getLabel()
  {
    return label;
  }

  @Override
  public final int getWork()
  {
    return work;
  }
}
