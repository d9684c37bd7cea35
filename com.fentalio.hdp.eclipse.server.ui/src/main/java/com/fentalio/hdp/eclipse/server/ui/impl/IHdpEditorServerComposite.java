/*
 * Editor composite that can also be given a server configuration working copy after it is created.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;

public interface IHdpEditorServerComposite extends IHdpEditorComposite {
	void setServerConfigurationWorkingCopy(
			IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy);
}
