/*
 * Activator of the UI bundle. start records the instance in a static field, reaches the core
 * plugin's default instance, and registers a shell UI with the engine API; stop clears the field,
 * so the static lookups give null or fail outside that span. Images load lazily:
 * AbstractUIPlugin's first getImageRegistry call runs createImageRegistry, which resolves icons
 * against the bundle's icons folder and records each descriptor in both the registry and
 * _imageDescriptors. getUIComposite returns a new HdpUIComposite on every call, serving as the
 * factory for the adapter classes.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.impl.HdpUIComposite;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class HdpUIPlugin extends AbstractUIPlugin {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpUIPlugin.class);
	public static final String PLUGIN_ID = "com.fentalio.hdp.eclipse.server.ui";

	/**
	 * Resolved from the bundle on the first image registration and then reused.
	 */
	private static URL iconBaseUrl;

	public final static String __IMG_WIZ_HADOOP = "wizHadoop";
	public final static String __IMG_HDP_SERVER = "hdpServer";
	public final static String __IMG_HDP_MODULE = "hdpModule";
	public final static String __IMG_HDFS_RESOURCE = "hdfsResource";

	private static HdpUIPlugin plugin;

	/**
	 * Filled only by registerImage, so it stays empty until the image registry has been created.
	 */
	protected Map<String, ImageDescriptor> _imageDescriptors = new HashMap<String, ImageDescriptor>();

	public void start(BundleContext context) throws Exception {
	    super.start(context);
	    plugin = this;
	    HdpCorePlugin.getDefault();
		IHdpEngine.API.setHdpShellUI(getUIComposite().createHdpShellUI());
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the base stop, so getImage returns null from here on.
		plugin = null;
	    super.stop(context);
	}

	/**
	 * Return the singleton HdpUIPlugin
	 */
	public static HdpUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * The module key is not registered, so it finds no image here.
	 */
	protected ImageRegistry createImageRegistry() {
		// Three keys are registered; one whose file cannot be resolved is logged and left out.
		ImageRegistry reg = new ImageRegistry();

		registerImage(reg, __IMG_WIZ_HADOOP, "wizban/hadoop-ecosystem.jpg");

		registerImage(reg, __IMG_HDP_SERVER, "obj16/hdp_server.gif");

		registerImage(reg, __IMG_HDFS_RESOURCE, "obj16/hdfs_resource.gif");

	    return reg;
	}

	/**
	 * Returns the image with the given key in this plugin's image registry,
	 * or <code>null</code>
	 */
	public static Image getImage(String key) {
		HdpUIPlugin plugin = getDefault();
		if (null == plugin) {
			return null;
		}

		// ImageRegistry.get returns null for a key with no entry.
		return plugin.getImageRegistry().get(key);
	}

	/**
	 * Return the image description from given key.
	 * @return image description.
	 */
	public static ImageDescriptor getImageDescriptor(String key){
		try{
			// Called only so the registry, and with it _imageDescriptors, is built before the
			// lookup; with no plugin started, getDefault is null, and the exception is caught,
			// logged and null returned.
			getDefault().getImageRegistry();
			return getDefault()._imageDescriptors.get(key);
		} catch(Exception e){
			logger.log(HdpLogger.WARNING, "getImageDescriptor", "Error get image description", e);
		}
		return null;
	}
	
	public static IHdpUIComposite getUIComposite(){
		// A new composite on each call; callers share no state through it.
		return new HdpUIComposite();
	}
	
	private void registerImage(ImageRegistry reg, String key, String path){
		if (iconBaseUrl == null) {
			// Paths are relative to this entry, so obj16/hdp_server.gif resolves to
			// icons/obj16/hdp_server.gif in the bundle.
			iconBaseUrl = getDefault().getBundle().getEntry("icons/");
		}

		try {
			final URL url = new URL(iconBaseUrl, path);
			ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(url);
			reg.put(key, imageDescriptor);
			_imageDescriptors.put(key, imageDescriptor);
		} catch (Exception e) {
			logger.log(HdpLogger.WARNING, "registerImage", "Error registering image", e);
		}
	}
	
}
