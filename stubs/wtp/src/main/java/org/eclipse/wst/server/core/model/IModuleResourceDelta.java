// Stand-in of the WTP type IModuleResourceDelta, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

/** A change to a module resource since the last publish. */
public interface IModuleResourceDelta {
}
