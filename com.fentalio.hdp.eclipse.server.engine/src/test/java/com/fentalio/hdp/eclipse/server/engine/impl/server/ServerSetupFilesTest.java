package com.fentalio.hdp.eclipse.server.engine.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What a server deploy does with its files: placeholders, XML settings, and the folders it deletes. */
public class ServerSetupFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A value that holds its own placeholder, as a path extended by itself, is put in once. */
	@Test(timeout = 10000)
	public void selfReferenceIsResolvedOnce() throws Exception {
		// A mutable copy, because resolveProperyValues writes the resolved value into this map and
		// Map.of is immutable.
		Map<String, String> map = new HashMap<String, String>(Map.of("path", "${path}"));
		new HostSetupConfigExecutor(false, tmp.getRoot()).resolveProperyValues(map, Map.of("path", "/opt/lib:${path}"), false);
		assertEquals("/opt/lib:${path}", map.get("path"));
	}

	/** The settings' own attributes stay when a property is set. */
	@Test
	public void xmlSettingsKeepAttributes() throws Exception {
		File from = tmp.newFile("from.xml"), to = tmp.newFile("to.xml");
		// The root carries a namespace attribute that the filter must keep.
		Files.writeString(from.toPath(), "<configuration xmlns:xi=\"http://www.w3.org/2001/XInclude\">"
				+ "<property><name>a</name><value>1</value></property></configuration>");
		ConfigXmlFilter.filterConfig(from, to, Map.of("a", "2"), null, null);
		String xml = Files.readString(to.toPath());
		assertTrue(xml, xml.contains("xmlns:xi=\"http://www.w3.org/2001/XInclude\""));
		assertTrue(xml, xml.contains("<value>2</value>"));
	}

	/** Deleting a folder deletes a link in it, not the folder that the link points to. */
	@Test
	public void deleteLeavesWhatALinkPointsTo() throws Exception {
		File outside = tmp.newFolder("outside"), dir = tmp.newFolder("dir");
		File kept = new File(outside, "kept.txt");
		kept.createNewFile();
		// Creating a symbolic link can need extra rights on some systems.
		Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());
		FileUtil.delete(dir);
		assertFalse(dir.exists());
		assertTrue(kept.exists());
	}
}
