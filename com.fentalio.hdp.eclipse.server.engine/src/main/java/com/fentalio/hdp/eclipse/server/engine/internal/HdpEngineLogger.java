/*
 * Ties the shared HdpLogger to this engine plugin, tagging entries with a fixed plugin identifier
 * and the calling class's simple name.
 */
package com.fentalio.hdp.eclipse.server.engine.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpPluginLog;
import com.fentalio.hdp.eclipse.server.common.IHdpLog;
import com.fentalio.hdp.eclipse.server.engine.HdpEnginePlugin;

public class HdpEngineLogger extends HdpLogger {

    @Override
    protected IHdpLog getLog() {
        HdpEnginePlugin plugin;
        
        // With no default plugin instance there is no log to wrap, so null is returned.
        if ((plugin = HdpEnginePlugin.getDefault()) == null) {
            return null;
        }
        return new HdpPluginLog(plugin.getLog());
    }
    
    public HdpEngineLogger(Class<?> c) {
        super("com.fentalio.hdp.eclipse.server.engine", c.getSimpleName());
    }
}
