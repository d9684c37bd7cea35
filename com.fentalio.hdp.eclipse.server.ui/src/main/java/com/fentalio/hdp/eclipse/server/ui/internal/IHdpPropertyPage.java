/*
 * Delegate contract for HdfsProjectPropertyPage, which builds contents, then forwards OK and
 * Defaults.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IHdpPropertyPage {

	Control createContents(Composite parent);

	void performDefaults();

	void performOk();

}
