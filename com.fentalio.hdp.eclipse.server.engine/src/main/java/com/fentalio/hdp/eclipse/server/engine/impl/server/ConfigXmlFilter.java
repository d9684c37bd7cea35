/*
 * Copies a configuration XML document made of property elements to a destination file, replacing,
 * filtering and appending properties on the way. filterConfig gives the handler a copy of the
 * override map and the prefix lists, then parses the source through a SAX parser. When the source
 * is missing or empty it parses a blank configuration element instead. The handler echoes ordinary
 * elements to an XMLStreamWriter over a memory buffer, holds each property in the properties map
 * until its end tag, and then writes or drops it through shouldKeep. Overrides still unused at the
 * configuration end tag are appended, and a Transformer indents the buffered result into the
 * destination file.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ConfigXmlFilter extends DefaultHandler {
	/**
	 * Children of the property being read, as child element name to text, in source order. It is
	 * emptied at each property start tag and end tag.
	 */
	private LinkedHashMap<String, String> properties = new LinkedHashMap<>();
	/**
	 * Name of the open property child element, non-null only between its start and end tags, and
	 * the only time characters collects text.
	 */
	private String currentName;
	private boolean inProperty;
	private StringBuilder textBuffer;
	private XMLStreamWriter writer;
	/**
	 * Entries are removed as they replace a source value, so what remains at the configuration end
	 * tag are the names the source never contained.
	 */
	private Map<String, String> values;
	private String[] includePrefixes;
	private String[] excludePrefixes;

	@SuppressWarnings("resource")
	public static void filterConfig(File sourceFile, File destinationFile, Map<String, String> parmValues, String[] includes,
			String[] excludes) throws Exception {
		String emptyXml = null;
		// A missing or zero-length source is treated as a configuration element with no
		// properties, so the output then holds only the appended overrides.
		if (sourceFile == null || !sourceFile.exists() || sourceFile.length() == 0) {
			StringWriter writer = null;
			try {
				(writer = new StringWriter())
						.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
								+ "<configuration>\n"
								+ "</configuration>\n");
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
			emptyXml = writer.toString();
		}
		final ByteArrayOutputStream memoryOutputStream;
		FileOutputStream outputStream = null;
		ConfigXmlFilter configXmlFilter;
		(configXmlFilter = new ConfigXmlFilter()).values = new LinkedHashMap<>();
		configXmlFilter.includePrefixes = includes;
		configXmlFilter.excludePrefixes = excludes;
		if (parmValues != null) {
			configXmlFilter.values.putAll(parmValues);
		}
		InputStream inputStream = null;
		try {
			if (emptyXml == null) {
				inputStream = new FileInputStream(sourceFile);
			} else {
				inputStream = new ByteArrayInputStream(emptyXml.getBytes());
			}
			memoryOutputStream = new ByteArrayOutputStream();
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general and parameter entities in the source are not loaded.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser saxParser;
			configXmlFilter.writer = XMLOutputFactory.newFactory().createXMLStreamWriter(memoryOutputStream);
			final Transformer transformer;
			(saxParser = factory.newSAXParser()).parse(new InputSource(inputStream), configXmlFilter);
			// Closing here flushes the XML into the buffer, and nulling the writer keeps the
			// finally block from closing it a second time.
			configXmlFilter.writer.close();
			configXmlFilter.writer = null;
			memoryOutputStream.close();
			(transformer = TransformerFactory.newInstance().newTransformer()).setOutputProperty("indent", "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			outputStream = new FileOutputStream(destinationFile);
			transformer.transform(new StreamSource(new ByteArrayInputStream(memoryOutputStream.toByteArray())),
					new StreamResult(outputStream));

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
			try {
				if (configXmlFilter.writer != null) {
					configXmlFilter.writer.close();
				}
			} catch (Exception e) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		try {
			writer.writeStartDocument();
		} catch (XMLStreamException exc) {
			throw new SAXException("I/O error", exc);
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		try {
			writer.writeEndDocument();
		} catch (XMLStreamException exc) {
			throw new SAXException("I/O error", exc);
		}
	}

	@Override
	public final void startElement(String ns, String localName, String qName, Attributes a) throws SAXException {
		// Text is only kept per property child, so each new start tag discards any pending buffer.
		textBuffer = null;
		// A property start tag is not written yet. Its children are collected, and the whole
		// element is written or dropped at its end tag.
		if ("property".equals(qName)) {
			inProperty = true;
			properties.clear();
			return;
		}
		if (inProperty) {
			currentName = qName;
			return;
		}
		try {
			writer.writeStartElement(localName, qName, ns);
			if (a != null) {
				for (int i = 0; i < a.getLength(); i++) {
					String attrLocalName = a.getLocalName(i);
					String attrQName = a.getQName(i);
					String attrValue = a.getValue(i);
					writer.writeAttribute(attrQName, attrValue);
				}
			}
		} catch (XMLStreamException exc) {
			throw new SAXException("I/O error", exc);
		}
	}

	@Override
	public final void endElement(String ns, String localName, String qName) throws SAXException {
		String value, prefix;
		try {
			// Closing a property child stores its collected text under the child's name. A child
			// with no text is left out unless an override supplies its value.
			if (currentName != null) {
				value = null;
				if (textBuffer != null) {
					value = textBuffer.toString();
				}
				String rep;
				// An override applies only if the name child came before the value child. For
				// example, override x=5 with source name x and value 3 writes value 5 and final
				// true. A final child that comes later in the source replaces that true.
				if ("value".equals(qName) && (rep = values.remove(properties.get("name"))) != null) {
					value = rep;
					properties.put("final", "true");
				}
				if (value != null) {
					properties.put(currentName, value);
				}
				currentName = null;
				textBuffer = null;
				return;
			}
			// Properties with no name child, or whose name shouldKeep rejects, are dropped along
			// with all their children.
			if (qName.equals("property")) {
				if (shouldKeep(properties.get("name"))) {
					writer.writeStartElement(prefix = localName, "property", ns);
					for (String s : properties.keySet()) {
						value = properties.get(s);
						writer.writeStartElement(prefix, s, ns);
						writer.writeCharacters(value);
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}
				inProperty = false;
				properties.clear();
				return;
			}
			if ("configuration".equals(qName)) {
				// Values not found in the source document are appended as final properties
				String[] s = values.keySet().toArray(new String[values.size()]);
				String[] keys = s;
				for (String key : keys) {
					if (shouldKeep(key)) {
						value = values.get(key);
						writer.writeStartElement(prefix = localName, "property", ns);
						writer.writeStartElement(prefix, "name", ns);
						writer.writeCharacters(key);
						writer.writeEndElement();
						writer.writeStartElement(prefix, "value", ns);
						writer.writeCharacters(value);
						writer.writeEndElement();
						writer.writeStartElement(prefix, "final", ns);
						writer.writeCharacters("true");
						writer.writeEndElement();
						writer.writeEndElement();
					}
				}
				// No end tag is written here; writeEndDocument closes the still open configuration
				// element.
				return;
			}
			if (textBuffer != null) {
				try {
					writer.writeCharacters(textBuffer.toString());
				} catch (XMLStreamException exc) {
					throw new SAXException("I/O error", exc);
				}
				textBuffer = null;
			}
			writer.writeEndElement();
		} catch (XMLStreamException exc) {
			throw new SAXException("I/O error", exc);
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// Collect the text of the current property child element
		if (currentName == null) {
			return;
		}
		String str;
		str = new String(ch, start, length);
		if (textBuffer == null) {
			textBuffer = new StringBuilder(str);
		} else {
			textBuffer.append(str);
		}
	}

	private boolean shouldKeep(String name) {
		// Returns true if name starts with no exclude prefix and,
		// when include prefixes are given, starts with one of them.
		if (name == null) {
			return false;
		}
		// First constraint: the name won't start with any exclude_prefix
		if (excludePrefixes != null) {
			for (String prefix : excludePrefixes) {
				if (name.startsWith(prefix)) {
					return false;
				}
			}
		}
		// Second constraint: if there's any include_prefixes, name must start with one
		if (includePrefixes == null) {
			return true;
		}
		for (String prefix : includePrefixes) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
