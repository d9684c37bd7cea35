/*
 * Eclipse UI plugin activator that keeps the running instance in a static field, so getDefault can
 * reach it. It also logs an info status on start.
 */
package com.fentalio.hdp.eclipse.server.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class HdpCommonPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.fentalio.hdp.eclipse.server.common";
	
	private static HdpCommonPlugin instance;

	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		
		// This is set only after super.start returns, so getDefault gives null until the bundle
		// has started.
		instance = this;
		
		getLog().log(
				new Status(IStatus.INFO, "HdpCommonPlugin", "HdpCommonPlugin start"));
	}

	public void stop(BundleContext bundleContext) throws Exception {
		
		// This is cleared before super.stop, so getDefault returns null as soon as shutdown
		// begins.
		instance = null;
		
		super.stop(bundleContext);
	}

	public static HdpCommonPlugin getDefault() {
		return instance;
	}

}
