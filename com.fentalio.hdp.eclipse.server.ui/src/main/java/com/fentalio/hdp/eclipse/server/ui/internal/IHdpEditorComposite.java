/*
 * Operations for an editor section drawn with a form toolkit: creating its widgets, initializing,
 * disposing, focusing and reloading.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IHdpEditorComposite {
	public void createComposite(FormToolkit toolkit, Composite parent ) ;

	public void init();
	public void dispose();

	public void setFocus() ;

	public void reload() ;
}
