/*
 * Logger bound to the common plugin's identifier and the given class name, which sends output to
 * the plugin's log when a plugin instance exists.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpCommonPlugin;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpPluginLog;
import com.fentalio.hdp.eclipse.server.common.IHdpLog;

final class PluginLogger extends HdpLogger {
    /**
     * 
     * @see HdpLogger#getLog()
     */
    protected final IHdpLog getLog() {
        HdpCommonPlugin plugin = HdpCommonPlugin.getDefault();
        if (plugin == null) {
            // Each call builds a fresh wrapper; null is returned while getDefault yields no plugin
            // instance.
            return null;
        } else {
            return new HdpPluginLog(plugin.getLog());
        }
    }

    public PluginLogger(Class<?> clazz) {
        super("com.fentalio.hdp.eclipse.server.common", clazz.getName());
    }
}
