package com.fentalio.hdp.eclipse.server.ui.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Reloads the database module composite when a server module is modified.
 * 
 */
final class ModuleChangeListener implements PropertyChangeListener {
    private DatabaseModuleComposite composite;

    /**
     * Creates the listener for the given composite.
     * 
     * @param composite
     */
    ModuleChangeListener(DatabaseModuleComposite composite) {
        this.composite = composite;
    }

    /**
     * Only module modification events are handled. The flag is cleared after every such event, so
     * it suppresses exactly one reload.
     */
    public final void propertyChange(PropertyChangeEvent event) {
        if ("modifyHdpServerModule".equals(event.getPropertyName())) {
            if (!this.composite.suppressReload) {
                this.composite.reload();
            }
            this.composite.suppressReload = false;
        }
    }
}
