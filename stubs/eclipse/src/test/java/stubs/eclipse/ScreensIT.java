package stubs.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in's screens, hosted as WTP hosts them, in the started framework under a display. */
public class ScreensIT {
	static EclipseHost host;
	static Class<?> exampleClass;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeTrue("needs a display (DISPLAY)", System.getenv("DISPLAY") != null);
		host = EclipseHost.start(Files.createTempDirectory("shdp-screens").toFile());
		exampleClass = host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.WtpExample");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (host != null)
			host.close();
	}

	/** Runs the job with the example and its screens in the example's workbench. */
	private static void inWorkbench(PrintStream out, Job job) throws Exception {
		Object example = exampleClass.getConstructor(File.class, PrintStream.class)
				.newInstance(new File(System.getProperty("runtimeCatalog")), out);
		Callable<Object> call = () -> {
			job.run(example, host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.Screens")
					.getConstructor(exampleClass, PrintStream.class, int.class).newInstance(example, out, 1));
			return null;
		};
		EclipseHostIT.call(host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.ExampleWorkbench"), "run", call);
	}

	private interface Job {
		void run(Object example, Object screens) throws Exception;
	}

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
		List<String> results = new ArrayList<String>();
		inWorkbench(System.out, (example, screens) -> {
			results.add(firstPage(screens, example, "Hadoop runtime"));
			// the environment as the engine's activator loads it at the workspace's next start
			Object engine = host.getBundle("com.fentalio.hdp.eclipse.server.engine")
					.loadClass("com.fentalio.hdp.eclipse.server.engine.IHdpEngine").getField("API").get(null);
			Object common = host.getBundle("com.fentalio.hdp.eclipse.server.common")
					.loadClass("com.fentalio.hdp.eclipse.server.common.IHdpCommon").getField("API").get(null);
			EclipseHostIT.call(common, "loadEnv", engine);
			results.add(firstPage(screens, example, "Hadoop runtime"));
		});
		// the workspace's first start: the page refuses to go on, the tool is not installed
		assertEquals("false The tool is not installed.", results.get(0));
		// a later start of the same workspace: the same entry lets the wizard go on
		assertEquals("true ", results.get(1));
	}

	/** The controls of that class (and text, unless null) in the composite's tree, in order; a combo's or table's own are not counted. */
	private static List<Object> controls(Object composite, String type, String text) throws Exception {
		List<Object> found = new ArrayList<Object>();
		Class<?> compositeType = composite.getClass().getClassLoader().loadClass("org.eclipse.swt.widgets.Composite");
		for (Object control : (Object[]) EclipseHostIT.call(composite, "getChildren")) {
			String name = control.getClass().getName();
			if (name.equals(type) && (text == null || text.equals(EclipseHostIT.call(control, "getText"))))
				found.add(control);
			if (compositeType.isInstance(control)
					&& !name.endsWith("CCombo") && !name.endsWith("Table"))
				found.addAll(controls(control, type, text));
		}
		return found;
	}

	private static final String BUTTON = "org.eclipse.swt.widgets.Button", TEXT = "org.eclipse.swt.widgets.Text";

	/** Sends the widget a selection, as a click does: a disabled one takes none. */
	private static void select(Object widget) throws Exception {
		if ((Boolean) EclipseHostIT.call(widget, "isEnabled"))
			EclipseHostIT.call(widget, "notifyListeners", 13 /* SWT.Selection */,
				widget.getClass().getClassLoader().loadClass("org.eclipse.swt.widgets.Event").getConstructor().newInstance());
	}

	private interface DialogWork {
		void in(Object shell) throws Exception;
	}

	/** Clicks the button, and does the work in the dialog of that title that it opens; the dialog is closed after. */
	private static void dialog(Object button, String title, DialogWork work) throws Exception {
		Object display = EclipseHostIT.call(button, "getDisplay");
		Exception[] failure = { new IllegalStateException("no dialog " + title) };
		EclipseHostIT.call(display, "asyncExec", (Runnable) () -> {
			try {
				for (Object shell : (Object[]) EclipseHostIT.call(display, "getShells"))
					if (title.equals(EclipseHostIT.call(shell, "getText")))
						try {
							failure[0] = null;
							work.in(shell);
							return;
						} finally {
							if (!(Boolean) EclipseHostIT.call(shell, "isDisposed"))
								EclipseHostIT.call(shell, "close");
						}
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		select(button);
		if (failure[0] != null)
			throw failure[0];
	}

	/** Whether the dialog's OK is enabled. */
	private static boolean ok(Object shell) throws Exception {
		return (Boolean) EclipseHostIT.call(controls(shell, BUTTON, "OK").get(0), "isEnabled");
	}

	/** Types the value into the dialog's client value and tells whether its OK is enabled. */
	private static boolean clientValue(Object shell, String value) throws Exception {
		EclipseHostIT.call(controls(shell, TEXT, null).get(1), "setText", value);
		return ok(shell);
	}

	/** The name, type and value of the table's rows. */
	private static List<String> rows(Object table) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Object item : (Object[]) EclipseHostIT.call(table, "getItems"))
			rows.add(EclipseHostIT.call(item, "getText", 0) + " " + EclipseHostIT.call(item, "getText", 1) + " " + EclipseHostIT.call(item, "getText", 2));
		return rows;
	}

	@Test
	public void hadoopPageAddsAndEditsAProperty() throws Exception {
		List<Object> results = new ArrayList<Object>();
		inWorkbench(new PrintStream(new ByteArrayOutputStream()), (example, screens) -> {
			EclipseHostIT.call(example, "newRuntime");
			EclipseHostIT.call(example, "newServer");
			Field server = exampleClass.getDeclaredField("server");
			server.setAccessible(true);
			Object wc = EclipseHostIT.call(server.get(example), "createWorkingCopy");
			Object part = EclipseHostIT.call(screens, "editorPage", "Hadoop", wc);
			Object shell = EclipseHostIT.call(EclipseHostIT.call(part, "getSite"), "getShell");
			EclipseHostIT.call(shell, "open");
			// the core section comes first: its table stands beside its buttons
			Object add = controls(shell, BUTTON, "Add...").get(0);
			Object table = controls(EclipseHostIT.call(EclipseHostIT.call(add, "getParent"), "getParent"), "org.eclipse.swt.widgets.Table", null).get(0);
			dialog(add, "Add Property", dialog -> {
				Object combo = controls(dialog, "org.eclipse.swt.custom.CCombo", null).get(0);
				results.add(Arrays.asList((String[]) EclipseHostIT.call(combo, "getItems")));
				// the name first, then its default, then a value of its own
				EclipseHostIT.call(combo, "setText", "io.file.buffer.size");
				results.add(ok(dialog));
				results.add(clientValue(dialog, "4096"));
				results.add(clientValue(dialog, "65536"));
				select(controls(dialog, BUTTON, "OK").get(0));
			});
			results.add(rows(table));
			table.getClass().getMethod("setSelection", int.class).invoke(table, rows(table).indexOf("io.file.buffer.size Client 65536"));
			select(table);
			dialog(controls(EclipseHostIT.call(add, "getParent"), BUTTON, "Edit...").get(0), "Edit Property", dialog -> {
				results.add(clientValue(dialog, "4096"));
				results.add(clientValue(dialog, "131072"));
				select(controls(dialog, BUTTON, "OK").get(0));
			});
			// the configuration of the server's working copy, as the page reads it
			Object hdp = EclipseHostIT.call(wc, "loadAdapter", host.getBundle("com.fentalio.hdp.eclipse.server.core")
					.loadClass("com.fentalio.hdp.eclipse.server.core.server.IHdpServer"), null);
			Class<?> type = host.getBundle("com.fentalio.hdp.eclipse.server.common").loadClass("com.fentalio.hdp.eclipse.server.common.EHdpPropertyType");
			for (Object module : (Object[]) EclipseHostIT.call(EclipseHostIT.call(hdp, "getHdpServerConfiguration"), "getServerModulesWorkingCopy"))
				if ("hadoop".equals(EclipseHostIT.call(EclipseHostIT.call(module, "getRuntimeModule"), "getName")))
					results.add(EclipseHostIT.call(EclipseHostIT.call(EclipseHostIT.call(module, "getModuleSetting"), "getSubSetting", "core"),
							"getPropertyValue", type.getField("client").get(null), "io.file.buffer.size"));
			EclipseHostIT.call(shell, "dispose");
		});
		// Add... offers the names of Hadoop's core-default.xml
		List<String> names = new ArrayList<String>();
		URL coreDefault = host.getBundle("com.fentalio.hdp.eclipse.server.adapter").getEntry("/conf/core-default.xml");
		Matcher name = Pattern.compile("<name>(.*?)</name>").matcher(new String(coreDefault.openStream().readAllBytes()));
		while (name.find())
			names.add(name.group(1));
		@SuppressWarnings("unchecked")
		List<String> offered = (List<String>) results.get(0);
		assertTrue(offered.toString(), offered.contains("io.file.buffer.size") && names.containsAll(offered));
		// OK follows the name picked before any value; a value equal to the name's default can't be added, another one can
		assertEquals(Arrays.asList(true, false, true), results.subList(1, 4));
		assertTrue(results.get(4).toString(), ((List<?>) results.get(4)).contains("io.file.buffer.size Client 65536"));
		// the edit: the default again can't be applied, another value is
		assertEquals(Arrays.asList(false, true, "131072"), results.subList(5, 8));
	}
}
