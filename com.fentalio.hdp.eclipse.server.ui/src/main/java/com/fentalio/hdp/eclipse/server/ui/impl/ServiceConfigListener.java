/*
 * Queues a ServiceSection reload on the UI thread whenever the server configuration fires a
 * "modifyHdpServerConfig" property change. ServiceSection creates and registers this listener on
 * its first reload and removes it in dispose.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;

/*
 * member variable used to listen to the change of configuration
 */
final class ServiceConfigListener implements PropertyChangeListener {
    private ServiceSection section;

    ServiceConfigListener(ServiceSection section) {
        this.section = section;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("modifyHdpServerConfig".equals(event.getPropertyName())) {
            // asyncExec returns at once, so the notifying thread never waits. The reload runs
            // later on the UI thread, and any Throwable it throws is logged at SEVERE through the
            // section's shared logger instead of reaching the event loop.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public final void run() {
                    try {
                        section.reload();
                    } catch (Throwable t) {
                        // no need to break application
                        ServiceSection.logger.log(HdpLogger.SEVERE, "EditorSectionHdpServiceViewImpl:propertyChange", "fail to reload " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                t.getMessage(), t);
                    }
                }
            });
        }

    }
}
