package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployType;

/**
 * A deploy type, named by its code in the catalog's {@code <deployTypes>}: "server" runs the
 * module's services on the node, "client" installs only its client configuration, which a node
 * may leave out.
 */
final class DeployType implements IHdpAdapterDeployType
{
  static final String SERVER = "server";
  static final String CLIENT = "client";

  private final String code;

  /**
   * Any code is accepted, including codes that are neither "server" nor "client".
   */
  DeployType(String code)
  {
    this.code = code;
  }

  static IHdpAdapterDeployType[] getAll()
  {
    return new IHdpAdapterDeployType[] { new DeployType(SERVER), new DeployType(CLIENT) };
  }

  @Override
  public final boolean isSame(IHdpAdapterDeployType deployType)
  {
    return deployType != null && code.equals(deployType.getCode());
  }

  @Override
  public final boolean isOptional()
  {
    // Only the client type is optional, so a node may leave out client configuration but not a
    // server.
    return isClient();
  }

  @Override
  public final String getCode()
  {
    return code;
  }

  @Override
  public final String getText()
  {
    // "server" reads "Server"
    return Character.toUpperCase(code.charAt(0)) + code.substring(1);
  }

  @Override
  public final boolean isClient()
  {
    return CLIENT.equals(code);
  }

  @Override
  public final boolean isServer()
  {
    return SERVER.equals(code);
  }
}
