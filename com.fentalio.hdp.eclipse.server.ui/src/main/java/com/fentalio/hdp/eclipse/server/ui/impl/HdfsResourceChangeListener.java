/*
 * Forwards configuration property changes to the HDFS resource composite so that its table is
 * rebuilt only when a resource is added or removed. Other property names are ignored.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HdfsResourceChangeListener implements PropertyChangeListener{
	
	private HdpHdfsResourceComposite editComposite;
	
	HdfsResourceChangeListener(final HdpHdfsResourceComposite editComposite) {
		this.editComposite = editComposite;
	}
	
	@Override
	public final void propertyChange(final PropertyChangeEvent event) {
		if ("addHdfsResource".equals(event.getPropertyName())) {
			this.editComposite.reload();
		} else if ("removeHdfsResource".equals(event.getPropertyName())) {
			this.editComposite.reload();
		}
	}
	
}
