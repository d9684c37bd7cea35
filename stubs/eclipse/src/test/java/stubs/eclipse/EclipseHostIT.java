package stubs.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The plug-in started in Equinox, as Eclipse starts it; the plug-in's classes are reached through its bundles. */
public class EclipseHostIT {
	static File workspace;
	static EclipseHost host;

	@BeforeClass
	public static void start() throws Exception {
		workspace = Files.createTempDirectory("shdp-host").toFile();
		host = EclipseHost.start(workspace);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (host != null)
			host.close();
	}

	/** Calls the public method of that name and number of arguments; on a Class, its static method. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target instanceof Class ? null : target, args);
			}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	static Class<?> load(String bundle, String className) throws ClassNotFoundException {
		return host.getBundle(bundle).loadClass(className);
	}

	@Test
	public void pluginStartsInEquinox() throws Exception {
		for (String name : EclipseHost.PLUGIN_BUNDLES)
			assertEquals(name, Bundle.ACTIVE, host.getBundle(name).getState());

		// the engine's activator loaded the environment of the workspace
		assertTrue(new File(workspace, ".metadata/shdp/env.properties").isFile());
		Class<?> engine = load("com.fentalio.hdp.eclipse.server.engine", "com.fentalio.hdp.eclipse.server.engine.IHdpEngine");
		assertEquals(Boolean.TRUE, call(engine.getField("API").get(null), "isDemo"));

		// the types come from the extension registry, and the runtime's delegate is the plug-in's
		Class<?> serverCore = load("org.eclipse.wst.server.core", "org.eclipse.wst.server.core.ServerCore");
		assertNotNull(call(serverCore, "findServerType", "com.fentalio.hdp.eclipse.server.271"));
		Object runtimeType = call(serverCore, "findRuntimeType", "com.fentalio.hdp.eclipse.server.runtime.271");
		Object runtime = call(runtimeType, "createRuntime", null, null);
		Object delegate = call(runtime, "loadAdapter",
				load("org.eclipse.wst.server.core", "org.eclipse.wst.server.core.model.RuntimeDelegate"), null);
		assertEquals("com.fentalio.hdp.eclipse.server.core.internal.server.HdpRuntimeDelegate", delegate.getClass().getName());
		assertEquals("com.fentalio.hdp.eclipse.server.core", FrameworkUtil.getBundle(delegate.getClass()).getSymbolicName());
	}
}
