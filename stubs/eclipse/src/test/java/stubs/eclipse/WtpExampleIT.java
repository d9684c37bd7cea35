package stubs.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WTP's part played by the example in the started framework, under a display: each step's output, as the
 * plug-in's registered delegates, Eclipse's launch manager and workspace gave it.
 */
public class WtpExampleIT {
	static final String[] STEPS = { "newRuntime", "newServer", "search", "startAndStop", "hdfsResources" };
	static final Map<String, String> output = new LinkedHashMap<String, String>();
	static EclipseHost host;

	@BeforeClass
	public static void runExample() throws Exception {
		Assume.assumeTrue("needs a display (DISPLAY)", System.getenv("DISPLAY") != null);
		host = EclipseHost.start(Files.createTempDirectory("shdp-wtp").toFile());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Object example = host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.WtpExample")
				.getConstructor(File.class, PrintStream.class)
				.newInstance(new File(System.getProperty("runtimeCatalog")), new PrintStream(bytes, true));
		Callable<Object> steps = () -> {
			for (String step : STEPS) {
				try {
					EclipseHostIT.call(example, step);
				} catch (Exception e) {
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					bytes.write(trace.toString().getBytes());
					return null;
				} finally {
					output.put(step, bytes.toString());
					bytes.reset();
				}
			}
			return null;
		};
		EclipseHostIT.call(host.getBundle("stubs.eclipse").loadClass("stubs.eclipse.ExampleWorkbench"), "run", steps);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (host != null)
			host.close();
	}

	private static String step(String name) {
		String text = output.get(name);
		assertNotNull(name + " did not run: " + output, text);
		return text;
	}

	/** The "  module <name> ..." lines' names. */
	private static List<String> modules(String text) {
		List<String> names = new ArrayList<String>();
		for (String line : text.split("\n"))
			if (line.startsWith("  module "))
				names.add(line.split(" ")[3]);
		return names;
	}

	@Test
	public void newRuntimeListsTheCatalogsModules() {
		String text = step("newRuntime");
		assertTrue(text, text.contains("  module hadoop 2.7.3 of [2.7.3]\n"));
		// without a settings.xml the plug-in reads the encrypted catalog and reports the decrypt message
		assertTrue(text, text.contains("without settings.xml: configuration none\n    reported: Fail to load configuration, Encrypted resources can't be read in this build"));
		// the install and the deploy stop at the encrypted build tree
		assertTrue(text, text.contains("  install: Fail to extract file, Encrypted resources can't be read in this build"));
		assertTrue(text, text.contains("  deploy to localhost: Fail to extract file, Encrypted resources can't be read in this build"));
		assertTrue(text, text.contains("  saved: Hadoop Ecosystem example"));
	}

	@Test
	public void newServerHasTheRuntimesModules() {
		String text = step("newServer");
		assertEquals(modules(step("newRuntime")), modules(text));
		assertTrue(text, text.contains("  configuration: /Servers/Hadoop_Ecosystem_1\n"));
		assertTrue(text, text.contains("    namenode on [localhost]\n"));
		assertTrue(text, text.contains("  saved: Hadoop_Ecosystem_1"));
	}

	@Test
	public void searchFindsTheSavedRuntimeAndItsServer() {
		String text = step("search");
		String location = step("newRuntime").replaceAll("(?s).*\n  location: (\\S+)\n.*", "$1");
		// the runtime root: the saved runtime's folder with the catalog's modules
		assertTrue(text, text.contains("  1 runtime(s) in " + new File(location).getParent() + "\n  runtime " + location + "\n"));
		assertEquals(modules(step("newRuntime")), modules(text));
		// a folder without rt_N: none
		assertTrue(text, text.contains("  0 runtime(s) in " + new File(System.getProperty("runtimeCatalog")).getAbsolutePath() + "\n"));
		assertTrue(text, text.contains("  1 server(s) of com.fentalio.hdp.eclipse.server.271\n  server on " + location + "\n"));
	}

	@Test
	public void startReachesThePluginsLaunch() {
		String text = step("startAndStop");
		assertTrue(text, text.contains("  launch Hadoop_Ecosystem_1 in run mode\n"));
		assertTrue(text, text.matches("(?s).*console .*: bash: line 1: .*/sbin/launch.sh: No such file or directory\n  stop\n.*"));
		// the stop fails (no script), so the server's state is checked again by a second run
		assertTrue(text, text.matches("(?s).*\n  stop\n  state 4\n(    console .*/sbin/launch.sh: No such file or directory\n){2}.*"));
		assertFalse(text, text.contains("Exception"));
	}

	@Test
	public void facetProjectIsPublished() {
		String text = step("hdfsResources");
		assertTrue(text, text.contains("  facet fentalio.hdp.hdfs: true\n  module hdfs-example:data"));
		// the plug-in's HDFS publish marks the module while the server is not started
		assertTrue(text, text.contains("  publish: OK, module publish state 3\n"));
		assertTrue(text, text.contains("<HdpHdfsModule><Project>hdfs-example</Project><Path>data</Path></HdpHdfsModule>"));
	}
}
