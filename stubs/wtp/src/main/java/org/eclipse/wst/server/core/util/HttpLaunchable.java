// Stand-in of the WTP type HttpLaunchable, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.util;

import java.net.URL;

/** A URL to open in a browser. */
public class HttpLaunchable {
	private final URL url;

	public HttpLaunchable(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
