/*
 * Reads a license file, reports the outcome as a KeyStatus and exposes the license it read.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;

public interface IHdpLicenseReader {
	enum KeyStatus {
		KEY_GOOD, KEY_INVALID, KEY_BLACKLISTED, KEY_PHONY, KEY_EXPIRED
	};

	KeyStatus readLicenseFile(File licenseFile);

	IHdpLicense getLicense();

	String getLicenseFileExtension();
}
