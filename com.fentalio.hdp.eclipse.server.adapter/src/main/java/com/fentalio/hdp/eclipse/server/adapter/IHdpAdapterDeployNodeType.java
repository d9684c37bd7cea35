package com.fentalio.hdp.eclipse.server.adapter;

/**
 * The kind of a deploy node, which decides the deploy types its modules may take.
 */
public interface IHdpAdapterDeployNodeType
{
  /**
   * Two node types match when their codes are equal.
   */
  boolean isSameType(IHdpAdapterDeployNodeType nodeType);

  String getCode();

  String getText();

  /**
   * A client-only node keeps only the client deploy types of a module.
   */
  boolean hasClientOnly();

  boolean hasClient();

  boolean hasDeployModule(String moduleName);

  boolean hasSamples();

  /**
   * @param availableTypes the deploy types the module offers
   * @return those this node type allows
   */
  IHdpAdapterDeployType[] getDeployTypes(IHdpAdapterDeployType[] availableTypes);

  /**
   * @return the deploy type a new node gives the module, or null
   */
  IHdpAdapterDeployType getDefaultDeployType(IHdpAdapterDeployType[] availableTypes);

  /**
   * False when the node allows none of the module's types, so the module is not deployed there.
   */
  boolean includeDeployModule(IHdpAdapterDeployType[] availableTypes);
}
