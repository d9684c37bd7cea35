// Stand-in of the WTP type IModuleArtifact, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

public interface IModuleArtifact {
	IModule getModule();
}
