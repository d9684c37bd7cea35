package com.fentalio.hdp.eclipse.server.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runtime configuration of a saved runtime, whose location holds a small catalog
 * (runtime/settings.xml), read and saved through the started engine.
 */
public class RuntimeConfigurationTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("osgi.instance.area", tmp.newFolder("workspace").toURI().toString());
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		IHdpCommon.API.loadEnv(IHdpEngine.API);
	}

	private static IHdpRuntimeConfigurationWorkingCopy load(File dir) throws Exception {
		return IHdpCommon.API.createRuntimeConfigurationWorkingCopy(IHdpEngine.API, dir, false);
	}

	private static IHdpRuntimeModuleWorkingCopy module(IHdpRuntimeConfigurationWorkingCopy runtime, String name) {
		for (IHdpRuntimeModuleWorkingCopy module : runtime.getRuntimeModulesWorkingCopy())
			if (module.getName().equals(name))
				return module;
		throw new AssertionError(name);
	}

	@Test
	public void moduleVersionSavedAndReloaded() throws Exception {
		File dir = tmp.newFolder("runtime");
		Files.copy(getClass().getResourceAsStream("/runtime/settings.xml"), new File(dir, "settings.xml").toPath());
		IHdpRuntimeConfigurationWorkingCopy runtime = load(dir);
		IHdpRuntimeModuleWorkingCopy hadoop = module(runtime, "hadoop");
		assertEquals(new HashSet<String>(Arrays.asList("2.7.3", "2.8.5")),
				new HashSet<String>(Arrays.asList(hadoop.getVersions())));
		assertEquals("2.7.3", hadoop.getWorkingVersion());
		assertEquals("3.4.6", module(runtime, "zookeeper").getWorkingVersion());

		// Saved as a deploy saves it, which makes the working versions the installed ones.
		hadoop.setWorkingVersion("2.8.5");
		runtime.setDeployed();
		runtime.saveConfiguration();
		hadoop = module(load(dir), "hadoop");
		assertEquals("2.8.5", hadoop.getInstalledVersion());
		assertEquals("2.8.5", hadoop.getWorkingVersion());
	}

	/** Without settings.xml the catalog would come from the encrypted settings.dat, which can't be read. */
	@Test
	public void noSettingsFails() throws Exception {
		try {
			load(tmp.newFolder("empty"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Encrypted resources can't be read in this build"));
		}
	}

	/** A server on the saved runtime: its launch configuration with a remote node whose modules are
	 * not deployed yet, and a server setup that fails (no shdp_samples folder) reported as an error. */
	@Test
	public void serverLaunchAndSetup() throws Exception {
		File dir = tmp.newFolder("server");
		Files.copy(getClass().getResourceAsStream("/runtime/settings.xml"), new File(dir, "settings.xml").toPath());
		IHdpRuntimeConfigurationWorkingCopy runtime = load(dir);
		runtime.setDeployed();
		IHdpRuntimeDeployConfigurationWorkingCopy remote = runtime.createRuntimeDeployConfigurationWorkingCopy(true);
		remote.getRuntimeDeployNodeWorkingCopy().setHost("node2");
		runtime.addRuntimeDeployConfigurationWorkingCopy(remote);
		IHdpServerConfigurationWorkingCopy server = IHdpCommon.API.createServerConfiguration(runtime);
		assertNotNull(server.getLaunchConfiguration());

		runtime.removeRuntimeDeployConfigurationsWorkingCopy(1);
		HdpStatus status = IHdpEngine.API.deployServer(false, server,
				IHdpCommon.API.createProgressMonitor(null, "Setup Server"));
		assertEquals(HdpStatus.ERROR, status.getSeverity());
	}
}
