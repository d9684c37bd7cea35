/*
 * Narrow sink for error messages and help context bindings on controls.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.swt.widgets.Control;

public interface IUIHelpSystem {
	public void setErrorMessage(String newErrorMessage);

	public void setHelp(Control control, String contextId);
}
