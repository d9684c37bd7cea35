/*
 * Tests the round trip of a runtime configuration through files in a temporary folder, using a
 * dynamic-proxy engine in place of a real one. setUp writes the catalog, the fetched versions and
 * rt.xml before every test. load builds a fresh RuntimeConfigurationImpl over that folder. Each
 * test saves and then loads again, so its checks see only what was written to disk. One test goes
 * through saveSettings, the other through the static saveConfiguration and loadConfiguration of
 * ProgressMonitorAdapter.MonitorEvent with a separate server.xml.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A runtime location with a small catalog (settings.xml), fetched versions and a saved rt.xml,
 * read and written back through the configuration classes.
 */
public class SavedConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	/** The engine and its deploy and node types: each type answers its own code, and a node type
	 * takes every module. */
	private static Object engine(Class<?> type, String code) {
		// A single handler answers every method of every proxy, so a call chain on the engine
		// never needs a real implementation.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// A method returning a com.fentalio type gets a further proxy of that type. Its code
			// is the call's first argument when that is a String, otherwise "server". For example,
			// a lookup called with "SERVER" yields a proxy whose getCode returns "SERVER".
			if (m.getReturnType().getName().startsWith("com.fentalio"))
				return engine(m.getReturnType(), a != null && a[0] instanceof String ? (String) a[0] : "server");
			if (m.getName().equals("getCode"))
				return code;
			// Among the other boolean methods only includeDeployModule answers true, so a node
			// type accepts any module. Every remaining method returns null.
			return m.getReturnType() == boolean.class ? m.getName().equals("includeDeployModule") : null;
		});
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private RuntimeConfigurationImpl load() throws Exception {
		// Creates a new instance on each call, so a reload starts from the files on disk rather
		// than from an earlier instance's state.
		return new RuntimeConfigurationImpl(null, (IHdpCommonEngine) engine(IHdpCommonEngine.class, null), dir, false);
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		// Declares one module, hadoop, at 2.7.3 with deploy type SERVER and a sub-setting named
		// core whose serverProperty is false. It also gives the catalog one profile and one
		// install type.
		write("settings.xml", "<server><urls><url><name>url.archive</name><value>file:/x</value></url></urls>"
				+ "<installTypes><installType><name>full</name><description>Full</description></installType></installTypes>"
				+ "<profiles><defaultProfileVersion>1</defaultProfileVersion><profile><version>1</version>"
				+ "<modules><module><name>hadoop</name><version>2.7.3</version></module></modules></profile></profiles>"
				+ "<modules><module><name>hadoop</name><desc>Hadoop</desc><deployTypes>SERVER</deployTypes>"
				+ "<versions><version>2.7.3</version></versions><subsetting><setting><name>core</name>"
				+ "<serverProperty>false</serverProperty><property><name>a</name><value>1</value></property>"
				+ "</setting></subsetting></module></modules></server>");
		// Supplies 2.7.4 as a fetched version, which the first test expects next to the declared
		// 2.7.3.
		write("versions.properties", "hadoop=2.7.4\n");
		// Records hadoop at 2.7.3 and one deploy on localhost whose node type "server" matches the
		// proxy's default code.
		write("rt.xml", "<runtime><properties/><modules><module><name>hadoop</name><version>2.7.3</version></module></modules>"
				+ "<deploys><deploy><deployHost><host>localhost</host></deployHost><deployNodeType>server</deployNodeType>"
				+ "<deployModules><deployModule><name>hadoop</name><deployType>SERVER</deployType></deployModule>"
				+ "</deployModules></deploy></deploys></runtime>");
	}

	/** Fetched versions join the declared ones, deploy modules get the stored version, and a
	 * sub-setting keeps its own serverProperty flag through saveSettings. */
	@Test
	public void runtimeSettingsAndDeploysReloaded() throws Exception {
		RuntimeConfigurationImpl config = load();
		IHdpRuntimeModule module = config.getRuntimeInstalledModules()[0];
		assertTrue(Arrays.asList(module.getVersions()).contains("2.7.4"));
		// The deploy module takes the version stored in rt.xml, 2.7.3, not the fetched 2.7.4.
		assertEquals("2.7.3", config.getRuntimeDeployConfigurations()[0].getDeployMouldes()[0].getInstalledVersion());

		// After this save the configuration is loaded anew, so the next checks see only what
		// saveSettings wrote.
		config.saveSettings();
		module = load().getRuntimeInstalledModules()[0];
		// The test requires the module's flag and its sub-setting's flag to differ after the round
		// trip.
		assertTrue(module.getModuleSetting().isServerPropertyOnly());
		assertFalse(module.getModuleSetting().getSubSettings()[0].isServerPropertyOnly());
	}

	@Test
	public void serverInfoItemsSavedAndReloaded() throws Exception {
		File file = new File(dir, "server.xml");
		// Writes one info item with no properties, databases or modules.
		ProgressMonitorAdapter.MonitorEvent.saveConfiguration(file, new HashMap<String, String>(),
				new IHdpDatabase[0], new ServerModuleWorkingCopyImpl[0], new IHdpServerInfoItem[] {
						new ServerInfoItem("hadoop_yarn_rm", "hadoop", "yarn_resourcemanager", "RM", "h:8032") });

		List<IHdpServerInfoItem> items = new ArrayList<IHdpServerInfoItem>();
		// Reads the file back into empty collections that loadConfiguration fills; items receives
		// the info items.
		ProgressMonitorAdapter.MonitorEvent.loadConfiguration(file, load(),
				new HashMap<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>>(),
				new HashMap<String, String>(), new ArrayList<IHdpDatabase>(),
				new ArrayList<ServerModuleWorkingCopyImpl>(), items);
		IHdpServerInfoItem item = items.get(0);
		assertEquals("hadoop yarn_resourcemanager h:8032", item.getModuleName() + " "
				+ item.getServiceName() + " " + item.getItemValue());
	}
}
