/*
 * Resolves "$"-prefixed variable names by looking them up in a map handed in at construction,
 * which is stored rather than copied.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.util.HashMap;

class MapVariableResolver implements VariableResolver {

  private static final transient HdpEngineLogger logger = new HdpEngineLogger(MapVariableResolver.class);

  private HashMap<String, String> variables;

  MapVariableResolver(
      HashMap<String, String> variables) {
    this.variables = variables;
  }

  @Override
  public final String getPrefix() {
    return "$";
  }

  @Override
  public final String resolve(String name) {
    String resolved = variables.get(name);
    if (resolved == null) {
      logger.log(HdpLogger.INFO, "eval", "Variable: " + name + " does not exist");
      // An unknown name is logged and returned as "$${name}" text instead of null, so callers
      // always get a string.
      return "$${" + name + "}";
    }
    return resolved;
  }
}
