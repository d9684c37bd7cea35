/*
 * Binds the shared HdpLogger to the core plug-in, so each logger tags its entries with the core
 * bundle id and the owning class's simple name.
 */
package com.fentalio.hdp.eclipse.server.core.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpPluginLog;
import com.fentalio.hdp.eclipse.server.common.IHdpLog;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;

public class HdpCoreLogger extends HdpLogger {

    public HdpCoreLogger(Class<?> clazz) {
        super("com.fentalio.hdp.eclipse.server.core", clazz.getSimpleName());
    }

    @Override
    protected IHdpLog getLog() {
        HdpCorePlugin plugin = HdpCorePlugin.getDefault();
        // With no default plug-in instance, no log is handed back.
        if (plugin == null) {
            return null;
        }
        return new HdpPluginLog(plugin.getLog());
    }

}
