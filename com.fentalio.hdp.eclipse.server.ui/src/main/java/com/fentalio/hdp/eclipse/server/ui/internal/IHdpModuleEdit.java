/*
 * Adds and removes server modules, with canAddModule reporting through an IStatus whether a module
 * may be added.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;

public interface IHdpModuleEdit {

	void addModule(IModule module);

	void removeModule(IModule module);

	IStatus canAddModule(IModule module);

}
