/*
 * Logger for the UI plugin, tagged with the plugin id and the caller's simple class name; getLog
 * writes through the plugin's Eclipse log and returns null while no plugin instance is registered.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpPluginLog;
import com.fentalio.hdp.eclipse.server.common.IHdpLog;

public class HdpUILogger extends HdpLogger {
	@Override
	protected IHdpLog getLog() {
		HdpUIPlugin plugin = HdpUIPlugin.getDefault();
		if( null == plugin ){
			return null;
		}
		return new HdpPluginLog(plugin.getLog());
	}

	public HdpUILogger(Class<?> clazz) {
		super(HdpUIPlugin.PLUGIN_ID, clazz.getSimpleName());
	}
}
