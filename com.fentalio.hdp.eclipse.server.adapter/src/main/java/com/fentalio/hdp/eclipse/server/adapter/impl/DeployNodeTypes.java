/*
 * Both node types are built fresh on each call and are matched by code alone. The deploy types a
 * node may take come from one filter over what the module offers, and both the default choice and
 * the include check rest on that filter.
 */
package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployNodeType;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployType;

import java.util.ArrayList;
import java.util.List;

/**
 * The deploy node types: a "server" node, the default, takes every deploy type a module offers
 * and deploys its server; a "client" node, used by client-only installs, takes client types only.
 */
final class DeployNodeTypes implements IHdpAdapterDeployNodeType
{
  private final String  code;
  /**
   * True for the client node; getDeployTypes then keeps only the types whose isClient is true.
   */
  private final boolean clientOnly;

  private DeployNodeTypes(String code, boolean clientOnly)
  {
    this.code = code;
    this.clientOnly = clientOnly;
  }

  static IHdpAdapterDeployNodeType createDefault()
  {
    return new DeployNodeTypes("server", false);
  }

  static IHdpAdapterDeployNodeType[] getAll()
  {
    // Each call builds new instances, so two nodes of the same kind are not identical objects;
    // isSameType matches them by code.
    return new IHdpAdapterDeployNodeType[] { createDefault(), new DeployNodeTypes("client", true) };
  }

  @Override
  public final boolean isSameType(IHdpAdapterDeployNodeType nodeType)
  {
    // Only the codes are compared, so any implementation with code "server" counts as the same
    // type as this one.
    return code.equals(nodeType.getCode());
  }

  @Override
  public final String getCode()
  {
    return code;
  }

  @Override
  public final String getText()
  {
    return clientOnly ? "Client node" : "Server node";
  }

  @Override
  public final boolean hasClientOnly()
  {
    return clientOnly;
  }

  @Override
  public final boolean hasClient()
  {
    return true;
  }

  @Override
  public final boolean hasDeployModule(String moduleName)
  {
    return true;
  }

  @Override
  public final boolean hasSamples()
  {
    return true;
  }

  @Override
  public final IHdpAdapterDeployType[] getDeployTypes(IHdpAdapterDeployType[] availableTypes)
  {
    List<IHdpAdapterDeployType> types = new ArrayList<IHdpAdapterDeployType>();
    for(IHdpAdapterDeployType type: availableTypes)
    {
      // A server node keeps every offered type, and a client node keeps only client types, in
      // their given order. For example, {server, client} gives {client} on a client node.
      if(!clientOnly || type.isClient()) types.add(type);
    }
    return types.toArray(new IHdpAdapterDeployType[types.size()]);
  }

  @Override
  public final IHdpAdapterDeployType getDefaultDeployType(IHdpAdapterDeployType[] availableTypes)
  {
    // A server node deploys the server where the module has one.
    IHdpAdapterDeployType[] types = getDeployTypes(availableTypes);
    for(IHdpAdapterDeployType type: types)
    {
      if(type.isServer()) return type;
    }
    // With no server type left, the first allowed type is used. A client node offered {server,
    // client} gets client, and an empty filter result gives null.
    return types.length > 0 ? types[0] : null;
  }

  @Override
  public final boolean includeDeployModule(IHdpAdapterDeployType[] availableTypes)
  {
    // This is false when the filter leaves nothing, for example a client node and a module that
    // offers only server.
    return getDeployTypes(availableTypes).length > 0;
  }
}
