package com.fentalio.hdp.eclipse.server.adapter.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

final class ModuleFilter
{
  private ModuleFilter() {}

  /**
   * Sorts the modules by their rank in moduleOrder. Modules without a rank come last, and modules
   * of equal rank keep their given order.
   */
  static String[] orderModules(String[] modules, final Map<String, Integer> moduleOrder)
  {
    String[] ordered = modules.clone();
    // Integer.MAX_VALUE puts unranked modules last. Ranks stored in the map must not be null, or
    // unboxing throws.
    Arrays.sort(ordered, Comparator.comparingInt(
      (String module) -> moduleOrder.getOrDefault(module, Integer.MAX_VALUE)));
    return ordered;
  }
}
