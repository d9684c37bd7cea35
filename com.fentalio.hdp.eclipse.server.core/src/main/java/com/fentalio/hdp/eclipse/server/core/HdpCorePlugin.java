package com.fentalio.hdp.eclipse.server.core;

import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsAdapter;
import com.fentalio.hdp.eclipse.server.core.impl.hdfs.HdfsFactory;
import com.fentalio.hdp.eclipse.server.engine.HdpEnginePlugin;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Eclipse UI plug-in activator for the core bundle. It holds the shared instance and one HDFS
 * adapter for the whole bundle.
 */
public class HdpCorePlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.fentalio.hdp.eclipse.server.core"; //$NON-NLS-1$

	private static HdpCorePlugin defaultPlugin;

	/**
	 * Created when the class is initialized, before start runs, so getHdfsAdapter works even when
	 * getDefault is still null.
	 */
	private static IHdfsAdapter hdfsAdapter = HdfsFactory.createHdfsAdapter();

	/** {@inheritDoc} */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after super.start succeeds, so getDefault returns null
		// until the bundle is started.
		HdpCorePlugin.defaultPlugin = this;
		// Touching the engine plug-in here makes it load together with this bundle.
		HdpEnginePlugin.getDefault();
		getLog().log(new Status(Status.INFO, "HdpCorePlugin", "HdpCorePlugin start"));
	}

	/** {@inheritDoc} */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers see null while the bundle is shutting down.
		HdpCorePlugin.defaultPlugin = null;
		super.stop(context);
	}

	/**
	 * Returns the default plugin instance.
	 * @return the default plugin instance
	 */
	public static HdpCorePlugin getDefault() {
		return defaultPlugin;
	}

	public static IHdfsAdapter getHdfsAdapter(){
		return hdfsAdapter;
	}
	/**
	 * Returns the supported runtime type ids as a string array.
	 * @return String[] list of runtimes
	 */
	public static String[] getRuntimeTypes() {
		// This is the only runtime type id this plug-in accepts.
		return new String[] { "com.fentalio.hdp.eclipse.server.runtime.271" };
	}
}
