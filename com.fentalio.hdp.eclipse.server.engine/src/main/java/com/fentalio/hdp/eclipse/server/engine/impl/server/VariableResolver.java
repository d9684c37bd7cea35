/*
 * Contract for replacing a prefixed variable name with its text value.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

interface VariableResolver {
  String getPrefix();

  String resolve(String name);
}
