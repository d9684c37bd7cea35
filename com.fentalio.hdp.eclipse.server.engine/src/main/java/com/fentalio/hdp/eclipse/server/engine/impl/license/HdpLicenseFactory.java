/*
 * Exposes one shared demo license and creates readers, each of which loads the public key afresh.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.license;

import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpLicenseReader;

public class HdpLicenseFactory {
	public static final IHdpLicense demoLicense = new HdpLicenseData();

	public static IHdpLicenseReader createHdpLicenseReader() {
		return HdpLicenseReader.create();
	}
}
