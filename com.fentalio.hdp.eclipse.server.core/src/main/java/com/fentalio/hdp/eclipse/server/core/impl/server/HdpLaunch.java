/*
 * Wraps one debug ILaunch so it can later be removed from the Eclipse launch manager. removeLaunch
 * does nothing when the wrapped launch is null, and it logs any failure instead of throwing it.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpLaunch;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;

class HdpLaunch implements IHdpLaunch {
    private static final transient HdpCoreLogger _logger = new HdpCoreLogger(HdpLaunch.class);
    private ILaunch _launch;

    public HdpLaunch(ILaunch launch) {
        _launch = launch;
    }

    public void removeLaunch() {
        if (_launch == null) {
            return;
        }
        try {
            _logger.log(HdpLogger.FINEST, "removeLaunch", "Remove launch");
            ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
            manager.removeLaunch(_launch);
        } catch (Exception e) {
            _logger.log(HdpLogger.SEVERE, "removeLaunch", "Fail to remove launch, " + e.getMessage(), e);
        }
    }
}
