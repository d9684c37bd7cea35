package com.fentalio.hdp.eclipse.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Element parse(String xml) throws Exception {
		return XmlUtil.getDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(
				xml.getBytes(StandardCharsets.UTF_8)))).getDocumentElement();
	}

	/** The catalog's lookups see direct children only: a module's setting, not settings/setting. */
	@Test
	public void lookupsSeeDirectChildrenOnly() throws Exception {
		Element module = parse("<module><settings><setting><name>core</name></setting></settings>"
				+ "<maxVersion></maxVersion><setting><name>own</name></setting><setting/></module>");
		Element setting = (Element) XmlUtil.getNode(module, "setting");
		assertEquals("own", XmlUtil.getSubNodeValue(setting, "name"));
		assertNull(XmlUtil.getNode(module, "name"));
		assertNull(XmlUtil.getSubNodeValue(module, "name"));
		assertEquals("", XmlUtil.getSubNodeValue(module, "maxVersion"));

		Iterator<Element> i = XmlUtil.getNodeIterator(module, "setting");
		assertTrue(i.next() == setting);
		i.next();
		assertFalse(i.hasNext());
		assertFalse(XmlUtil.getNodeIterator(null, "setting").hasNext());
	}

	/** Indexed insert, null values left out, and a UTF-8 save that reads back. */
	@Test
	public void buildSaveAndReload() throws Exception {
		Document doc = XmlUtil.getDocumentBuilder().newDocument();
		Element root = XmlUtil.createChildElement(doc, doc, "modules");
		XmlUtil.createTextChildElement(doc, XmlUtil.createChildElement(doc, root, 0, "m"), "name", "a");
		XmlUtil.createTextChildElement(doc, XmlUtil.createChildElement(doc, root, 0, "m"), "name", "b\u00e9");
		XmlUtil.createTextChildElement(doc, XmlUtil.createChildElement(doc, root, 5, "m"), "name", null);
		File file = tmp.newFile("a.xml");
		XmlUtil.save(file, doc);

		Document back = XmlUtil.getDocumentBuilder().parse(file);
		Iterator<Element> i = XmlUtil.getNodeIterator(back.getDocumentElement(), "m");
		assertEquals("b\u00e9", XmlUtil.getSubNodeValue(i.next(), "name"));
		assertEquals("a", XmlUtil.getSubNodeValue(i.next(), "name"));
		assertNull(XmlUtil.getNode(i.next(), "name"));
		assertFalse(i.hasNext());
	}

	@Test
	public void loadPropertiesReadsHadoopConfigurationAndCloses() throws Exception {
		final AtomicBoolean closed = new AtomicBoolean();
		InputStream in = new ByteArrayInputStream(("<configuration>"
				+ "<property><name>fs.defaultFS</name><value>hdfs://h:8020</value></property>"
				+ "<property><name>dfs.replication</name><value>1</value></property></configuration>")
				.getBytes(StandardCharsets.UTF_8)) {
			@Override
			public void close() {
				closed.set(true);
			}
		};
		Map<String, String> map = XmlUtil.loadProperties(in);
		assertEquals("[fs.defaultFS, dfs.replication]", map.keySet().toString());
		assertEquals("hdfs://h:8020", map.get("fs.defaultFS"));
		assertTrue(closed.get());
	}
}
