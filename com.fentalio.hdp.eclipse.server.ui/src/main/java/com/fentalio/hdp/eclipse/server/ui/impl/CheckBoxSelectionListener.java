/*
 * Watches one force-download checkbox in the module table and enables the owning composite's
 * install button once that box is checked. Unchecking does nothing here, so turning the button off
 * is left to loadModules and validate.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

final class CheckBoxSelectionListener implements SelectionListener {
	private HdpRuntimeModulesComposite owner;
	private final Button button;
	
	CheckBoxSelectionListener(HdpRuntimeModulesComposite owner, final Button button) {
		this.button = button;
		this.owner = owner;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		boolean selected = button.getSelection();
		
		if (selected) {
			HdpRuntimeModulesComposite.logger.log(HdpLogger.FINEST, "loadCheckBox",
					"widgetSelected: setEnabled " + selected);
			owner.installButton.setEnabled(selected);
		}
	}
}
