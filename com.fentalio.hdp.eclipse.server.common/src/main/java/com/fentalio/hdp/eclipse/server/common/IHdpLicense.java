/*
 * Read-only view of a license: holder and organization details, number, type, version, expiration
 * date and an expired flag.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.util.Date;

public interface IHdpLicense {

	String getName();

	String getEmail();

	String getLicenseNumber();

	String getLicenseType();

	Date getExpiration();

	String getVersion();

	String getDescription();

	String getOrganization();

	String getCompany();

	String getCity();

	String getState();

	String getCountry();

	boolean isExpired();
}
