// Stand-in of the WTP type IModuleType, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

public interface IModuleType {
	String getId();

	String getName();
}
