package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the dialogs opened from a wizard page, an editor part or a property page; it keeps the
 * help system of the part that opens it.
 */
abstract class HdpDialog extends Dialog {
	protected IUIHelpSystem helpSystem;

	/**
	 * Subclasses read the protected helpSystem field directly; it holds whatever the opening part
	 * passed in.
	 */
	protected HdpDialog(Shell parentShell, IUIHelpSystem helpSystem) {
		super(parentShell);
		this.helpSystem = helpSystem;
	}
}
