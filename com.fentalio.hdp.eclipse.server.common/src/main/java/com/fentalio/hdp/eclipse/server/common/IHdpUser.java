/*
 * A user known by id, with a flag marking whether it is a server.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpUser
{
    public String getId();
    public boolean isServer();
}
