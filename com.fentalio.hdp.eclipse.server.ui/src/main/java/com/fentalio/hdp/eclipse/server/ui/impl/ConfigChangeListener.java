/*
 * Reloads a ServerInfoSection whenever its configuration reports a "modifyHdpServerConfig"
 * property change; events with any other property name are ignored.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;

final class ConfigChangeListener implements PropertyChangeListener {
    private ServerInfoSection section;

    ConfigChangeListener(ServerInfoSection section) {
        this.section = section;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("modifyHdpServerConfig".equals(event.getPropertyName())) {
            // syncExec runs the reload on the UI thread and blocks the notifying thread until it
            // finishes, so the table widgets are only touched on that thread.
            Display.getDefault().syncExec(
                    new Runnable() {
                        @Override
                        public final void run() {
                            section.reload();
                        }
                    });
        }
    }
}
