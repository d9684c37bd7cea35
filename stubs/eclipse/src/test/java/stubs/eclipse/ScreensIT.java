package stubs.eclipse;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Assume;
import org.junit.Test;

/** The New Runtime wizard's first page, hosted as WTP hosts it, in the started framework under a display. */
public class ScreensIT {
	/** Types the name into the first page of a new runtime's wizard: whether it can go on, and its message. */
	private static String firstPage(Object screens, Object example, String name) throws Exception {
		Object dialog = EclipseHostIT.call(screens, "openWizard", "com.fentalio.hdp.eclipse.server.runtime.271", "runtime",
				EclipseHostIT.call(example, "newRuntimeCopy", "runtime"));
		Object page = EclipseHostIT.call(dialog, "getCurrentPage");
		for (Object control : (Object[]) EclipseHostIT.call(EclipseHostIT.call(page, "getControl"), "getChildren"))
			if (control.getClass().getName().equals("org.eclipse.swt.widgets.Text")) {
				EclipseHostIT.call(control, "setText", name);
				break;
			}
		String result = EclipseHostIT.call(page, "canFlipToNextPage") + " " + EclipseHostIT.call(page, "getMessage");
		EclipseHostIT.call(dialog, "close");
		return result;
	}

	@Test
	public void runtimeWizardFirstPage() throws Exception {
		Assume.assumeTrue("needs a display (DISPLAY)", System.getenv("DISPLAY") != null);
		List<String> results = new ArrayList<String>();
		try (EclipseHost host = EclipseHost.start(Files.createTempDirectory("shdp-screens").toFile())) {
			Class<?> exampleClass = host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.WtpExample");
			Object example = exampleClass.getConstructor(File.class, PrintStream.class)
					.newInstance(new File(System.getProperty("runtimeCatalog")), System.out);
			Callable<Object> job = () -> {
				Object screens = host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.Screens")
						.getConstructor(exampleClass, PrintStream.class, int.class).newInstance(example, System.out, 1);
				results.add(firstPage(screens, example, "Hadoop runtime"));
				// the environment as the engine's activator loads it at the workspace's next start
				Object engine = host.getBundle("com.fentalio.hdp.eclipse.server.engine")
						.loadClass("com.fentalio.hdp.eclipse.server.engine.IHdpEngine").getField("API").get(null);
				Object common = host.getBundle("com.fentalio.hdp.eclipse.server.common")
						.loadClass("com.fentalio.hdp.eclipse.server.common.IHdpCommon").getField("API").get(null);
				EclipseHostIT.call(common, "loadEnv", engine);
				results.add(firstPage(screens, example, "Hadoop runtime"));
				return null;
			};
			EclipseHostIT.call(host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.ExampleWorkbench"), "run", job);
		}
		// the workspace's first start: the page refuses to go on, the tool is not installed
		assertEquals("false The tool is not installed.", results.get(0));
		// a later start of the same workspace: the same entry lets the wizard go on
		assertEquals("true ", results.get(1));
	}
}
