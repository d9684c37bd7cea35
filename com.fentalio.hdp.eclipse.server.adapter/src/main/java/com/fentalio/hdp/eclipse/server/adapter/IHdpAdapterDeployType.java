package com.fentalio.hdp.eclipse.server.adapter;

/**
 * How a module is deployed on a node; its code is a value of the catalog's {@code <deployTypes>}.
 */
public interface IHdpAdapterDeployType
{
  /**
   * Equality is by code, and null never matches.
   */
  boolean isSame(IHdpAdapterDeployType deployType);

  /**
   * @return whether a node may leave the module out instead of deploying it this way
   */
  boolean isOptional();

  String getCode();

  String getText();

  /**
   * A code other than the two known ones gives false for both isClient and isServer.
   */
  boolean isClient();

  boolean isServer();
}
