/*
 * Declares a password lookup keyed by a host name and a user name.
 */
package com.fentalio.hdp.shell;

public interface IPasswordResolver {
	public String getPassword(String host, String user);
}
