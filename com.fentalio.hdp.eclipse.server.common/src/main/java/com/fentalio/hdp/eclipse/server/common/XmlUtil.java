package com.fentalio.hdp.eclipse.server.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the plug-in's XML files. All lookups look at direct children only, so a tag
 * that also appears deeper (a module's "setting" beside "settings/setting") is never mixed up.
 */
public class XmlUtil {

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		// Each call makes a new factory and builder with default settings, so builders are never
		// shared between callers.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * Returns the first direct child element named name, or null if there is none.
	 */
	public static Node getNode(Node parent, String name) {
		// Unlike getNodeIterator, a null parent throws NullPointerException here.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Matches the full node name, so a prefixed name such as "x:property" does not match
			// "property".
			if (n instanceof Element && name.equals(n.getNodeName()))
				return n;
		}
		return null;
	}

	/**
	 * Iterates the direct child elements named name; a null parent gives an empty iterator.
	 */
	public static Iterator<Element> getNodeIterator(Node parent, String name) {
		// The matches are collected first, so inserting or removing children while iterating does
		// not disturb the walk. createChildElement relies on this when it inserts.
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName()))
				list.add((Element) n);
		}
		return list.iterator();
	}

	/**
	 * Returns the text of the node, "" for an empty element.
	 */
	public static String getNodeValue(Node node) {
		// Text of nested elements is concatenated into the result as well.
		return node.getTextContent();
	}

	/**
	 * Returns the text of the first direct child named name: null if there is no such child, ""
	 * if it is empty.
	 */
	public static String getSubNodeValue(Element element, String name) {
		Node node = getNode(element, name);
		return node == null ? null : getNodeValue(node);
	}

	/**
	 * Appends an element named name to parent, which may be the document itself.
	 */
	public static Element createChildElement(Document doc, Node parent, String name) {
		return (Element) parent.appendChild(doc.createElement(name));
	}

	/**
	 * Inserts an element named name before the index-th direct child of that name, or appends it
	 * when there are not that many.
	 */
	public static Element createChildElement(Document doc, Node parent, int index, String name) {
		Element element = doc.createElement(name);
		Iterator<Element> i = getNodeIterator(parent, name);
		// Only same-named children are counted. Example: with two "item" children, index 0 inserts
		// before the first and index 2 appends. A negative index also appends.
		for (int k = 0; i.hasNext(); k++) {
			Element next = i.next();
			if (k == index)
				return (Element) parent.insertBefore(element, next);
		}
		return (Element) parent.appendChild(element);
	}

	/**
	 * Appends an element named name holding value; a null value adds nothing.
	 */
	public static void createTextChildElement(Document doc, Node parent, String name, String value) {
		if (value == null)
			return;
		// An empty string still creates an element, holding an empty text node.
		insertText(doc, createChildElement(doc, parent, name), value);
	}

	public static void insertText(Document doc, Node node, String text) {
		node.appendChild(doc.createTextNode(text));
	}

	/**
	 * Writes the document to file as indented UTF-8.
	 */
	public static void save(File file, Document doc) throws IOException, TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// INDENT alone leaves the indent size to the transformer. This sets two spaces for
		// transformers that understand the property.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		// FileOutputStream truncates the file on opening, so a failed transform leaves it empty or
		// partly written. The stream is still closed.
		try (OutputStream out = new FileOutputStream(file)) {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
	}

	/**
	 * Reads the name/value pairs of a Hadoop configuration file
	 * (&lt;configuration&gt;&lt;property&gt;&lt;name/&gt;&lt;value/&gt;), in file order, and
	 * closes the stream.
	 */
	public static Map<String, String> loadProperties(InputStream in)
			throws IOException, SAXException, ParserConfigurationException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			Document doc = getDocumentBuilder().parse(new InputSource(in));
			// The root element's name is not checked, and "property" elements nested deeper are
			// ignored.
			Iterator<Element> i = getNodeIterator(doc.getDocumentElement(), "property");
			while (i.hasNext()) {
				Element property = i.next();
				String name = getSubNodeValue(property, "name");
				// A property without a name is skipped, and a missing value is stored as null. A
				// repeated name keeps its first position but takes the last value.
				if (name != null)
					map.put(name, getSubNodeValue(property, "value"));
			}
		} finally {
			// The stream is closed even when parsing fails, so the caller must not reuse it.
			in.close();
		}
		return map;
	}
}
