/*
 * Connection settings for one named database: driver, URL, user and password.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpDatabase {
	String getName();

	String getDriver();

	String getURL();

	String getUser();

	String getPassword();
}
