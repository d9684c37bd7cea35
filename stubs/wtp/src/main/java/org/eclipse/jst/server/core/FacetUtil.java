// Stand-in of the WTP type FacetUtil, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;

public final class FacetUtil {
	private FacetUtil() {
	}

	/**
	 * Whether the server's runtime supports the project's facets. No runtime here maps to facet
	 * runtimes, so none is ruled out.
	 */
	public static IStatus verifyFacets(IProject project, IServer server) {
		// Always OK in this stub, unlike WTP, which checks the project's facets against the
		// runtime.
		return Status.OK_STATUS;
	}
}
