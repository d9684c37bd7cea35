/*
 * Receives service change notifications from the server and queues one reload of the
 * ServiceSection on the UI thread for each notification. ServiceSection registers it together with
 * its configuration listener on the first reload and removes it in dispose.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServiceEventListener;

import org.eclipse.swt.widgets.Display;

/*
 * Member variable used to listen to the change of service event
 */
final class ServiceEventListener implements IHdpServiceEventListener {
    private ServiceSection section;

    ServiceEventListener(ServiceSection section) {
        this.section = section;
    }

    public final void serviceChange() {
        ServiceSection.logger.log(HdpLogger.FINEST, "EditorSectionHdpServiceViewImpl:serviceChange", "trigger");

        // Queued instead of run inline, so the notifying thread does not wait on the UI. A failure
        // during reload is logged and not rethrown.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public final void run() {
                try {
                    section.reload();
                } catch (Throwable t) {
                    // no need to break application
                    ServiceSection.logger.log(HdpLogger.SEVERE, "EditorSectionHdpServiceViewImpl:serviceChange", "fail to reload " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            t.getMessage(), t);
                }
            }
        });
    }
}
