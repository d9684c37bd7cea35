package com.fentalio.hdp.eclipse.server.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the engine as HdpEnginePlugin.start does, on a temporary workspace and a home with no
 * licence.
 */
public class EngineStartTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		File workspace = tmp.newFolder("workspace");
		System.setProperty("osgi.instance.area", workspace.toURI().toString());
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File runtimeRoot = new File(workspace, ".metadata/shdp");
		runtimeRoot.mkdirs();
		Files.write(new File(runtimeRoot, "env.properties").toPath(),
				"url.archive=http://localhost/dist\nenableLog=true\n".getBytes());
		IHdpCommon.API.loadEnv(IHdpEngine.API);
	}

	/** Without a licence the engine is in demo mode, denies every feature and forces the log off;
	 * a severe message still reaches the default log, with its exception. */
	@Test
	public void demoModeWithoutLicence() {
		assertTrue(IHdpEngine.API.isDemo());
		for (String feature : new String[] { "enableLog", "keepMavenBuildDirectory", "remoteDeployNode",
				"toolSourceCode", "externalClusterServer" })
			assertFalse(feature, IHdpEngine.API.isPermitted(feature));
		IHdpEnvConfiguration env = IHdpCommon.API.getEnvConfiguration();
		assertEquals("http://localhost/dist", env.getUrl("archive"));
		assertFalse(env.enableLog());

		Throwable error = new Exception("cause");
		List<Throwable> logged = new ArrayList<Throwable>();
		IHdpCommon.API.createFileLogger("engine", "EngineStartTest").log((plugin, message, exception) -> logged.add(exception),
				HdpLogger.SEVERE, "demoModeWithoutLicence", "failed", error);
		assertEquals(Arrays.asList(error), logged);
	}

	/** No public key ships, so a licence file is refused and nothing is installed. */
	@Test
	public void licenceFileRefused() throws Exception {
		File licence = tmp.newFile("user.license");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(licence))) {
			for (String name : new String[] { "license", "license.sig", "license.sha1" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(1);
			}
		}
		try {
			IHdpCommon.API.getEnvConfiguration().uploadLicenseFile(licence);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid license file"));
		}
		assertTrue(IHdpEngine.API.isDemo());
		assertFalse(new File(System.getProperty("user.home"), ".shdp/license").exists());
	}
}
