// Stand-in of the WTP type IModuleResource, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.model;

/** A file or folder of a module. */
public interface IModuleResource {
}
