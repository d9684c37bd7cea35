// Plays Eclipse's part: starts the plug-in's five bundles in Eclipse's own OSGi framework (Equinox) with the
// served platform bundles and the WTP stand-in, as the Eclipse IDE does when it loads them.
package stubs.eclipse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts Equinox on a workspace folder with the bundle set that the build puts beside this class: every jar of
 * the plug-in's class path that is a bundle (target/classpath.txt) and the wrapped jars and WTP bundles
 * (target/bundles). Run: {@code stubs/eclipse/run <workspace>}.
 */
public final class EclipseHost implements AutoCloseable {
	/** The plug-in's bundles, in build order. */
	public static final String[] PLUGIN_BUNDLES = { "com.fentalio.hdp.eclipse.server.adapter",
			"com.fentalio.hdp.eclipse.server.common", "com.fentalio.hdp.eclipse.server.engine",
			"com.fentalio.hdp.eclipse.server.core", "com.fentalio.hdp.eclipse.server.ui" };
	/** Started before the others, as an Eclipse product starts them (the event admin for the workbench's broker). */
	private static final String[] FIRST_BUNDLES = { "org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.event", "org.eclipse.core.runtime" };
	/** Not installed: the framework itself, macOS only, and the jars whose wrapped bundles stand in their place. */
	private static final List<String> LEFT_OUT = Arrays.asList("org.eclipse.osgi", "org.eclipse.jdt.launching.macosx",
			"org.commonmark.ext-gfm-tables");

	private final BundleContext context;
	private final Map<String, Bundle> bundles = new HashMap<String, Bundle>();

	private EclipseHost(BundleContext context) {
		this.context = context;
	}

	/** Starts the framework on the workspace and installs and starts every bundle; shuts down again if that fails. */
	public static EclipseHost start(File workspace) throws Exception {
		// target/classes or this jar, beside the bundle set
		File self = new File(EclipseHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
		properties.put("osgi.configuration.area", new File(workspace, ".metadata/.configuration").toURI().toString());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.consoleLog", "true");
		properties.put("osgi.noShutdown", "true");
		// applications are launched by the WTP example only (ExampleWorkbench)
		properties.put("eclipse.ignoreApp", "true");
		properties.put("eclipse.application.launchDefault", "false");
		EclipseStarter.setInitialProperties(properties);
		EclipseHost host = new EclipseHost(EclipseStarter.startup(new String[0], null));
		try {
			host.install(bundleFiles(self));
			host.startAll();
			return host;
		} catch (Exception | Error e) {
			host.close();
			throw e;
		}
	}

	private static List<File> bundleFiles(File self) throws IOException {
		File target = self.getParentFile();
		List<File> files = new ArrayList<File>();
		for (String path : Files.readString(new File(target, "classpath.txt").toPath()).trim().split(File.pathSeparator))
			files.add(new File(path));
		File[] built = new File(target, "bundles").listFiles((dir, name) -> name.endsWith(".jar"));
		if (built == null)
			throw new IOException("No bundles in " + target + "/bundles: build with mvn package first");
		Arrays.sort(built);
		files.addAll(Arrays.asList(built));
		// this jar: the WTP example's bundle
		if (self.isFile())
			files.add(self);
		return files;
	}

	/** The bundle's symbolic name, or null for a jar without an OSGi manifest. */
	private static String symbolicName(File file) throws IOException {
		try (JarFile jar = new JarFile(file)) {
			Manifest manifest = jar.getManifest();
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			return name == null ? null : name.split(";")[0].trim();
		}
	}

	private void install(List<File> files) throws IOException, BundleException {
		for (File file : files) {
			String name = symbolicName(file);
			if (name != null && !LEFT_OUT.contains(name))
				bundles.put(name, context.installBundle("reference:" + file.toURI()));
		}
		context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
	}

	/**
	 * Unlike the Eclipse IDE, which starts bundles by the start levels of its configuration, this
	 * uses a fixed order. FIRST_BUNDLES start first, then the others by activation policy in hash
	 * order with failures only printed, then the plug-in's bundles.
	 */
	private void startAll() throws BundleException {
		for (String name : FIRST_BUNDLES)
			bundles.get(name).start();
		List<String> plugin = Arrays.asList(PLUGIN_BUNDLES);
		for (Map.Entry<String, Bundle> entry : bundles.entrySet())
			if (!plugin.contains(entry.getKey()) && entry.getValue().getHeaders().get("Fragment-Host") == null)
				try {
					entry.getValue().start(Bundle.START_ACTIVATION_POLICY);
				} catch (BundleException e) {
					System.err.println(entry.getKey() + " does not start: " + e.getMessage());
				}
		for (String name : PLUGIN_BUNDLES)
			bundles.get(name).start();
	}

	/** The installed bundle of that symbolic name, or null. */
	public Bundle getBundle(String name) {
		return bundles.get(name);
	}

	/** The state's name, as the OSGi console prints it. */
	public static String stateName(Bundle bundle) {
		switch (bundle.getState()) {
		case Bundle.ACTIVE:
			return "ACTIVE";
		case Bundle.STARTING:
			return "STARTING";
		case Bundle.RESOLVED:
			return "RESOLVED";
		case Bundle.INSTALLED:
			return "INSTALLED";
		// Bundle.STOPPING also lands here and shows as UNINSTALLED, where the OSGi console prints
		// STOPPING.
		default:
			return "UNINSTALLED";
		}
	}

	@Override
	public void close() throws Exception {
		EclipseStarter.shutdown();
	}

	/** Starts the framework, prints the plug-in's bundles and, given a runtime catalog folder, runs the WTP example. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: stubs/eclipse/run <workspace> [<folder with settings.xml>]");
			System.exit(2);
		}
		try (EclipseHost host = start(new File(args[0]))) {
			for (String name : PLUGIN_BUNDLES)
				System.out.println(name + " " + stateName(host.getBundle(name)));
			if (args.length > 1)
				try {
					host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.WtpExample").getMethod("main", String[].class)
							.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				}
		}
	}
}
