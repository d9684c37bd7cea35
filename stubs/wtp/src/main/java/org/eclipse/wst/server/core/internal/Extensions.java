// Stand-in of WTP's extension loading, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads what the plug-ins contribute to an extension point: in OSGi from Eclipse's extension
 * registry, else from every plugin.xml on the class path.
 */
final class Extensions {
	/** In OSGi, the user data key of the registry's element that a copied element stands for. */
	private static final String CONTRIBUTION = "contribution";

	private Extensions() {
	}

	/** The elements inside each <extension point="..."> of the given point. */
	static List<Element> get(String point) {
		List<Element> list = new ArrayList<Element>();
		try {
			if (FrameworkUtil.getBundle(Extensions.class) != null) {
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
					list.add(copy(document, element));
				return list;
			}
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Enumeration<URL> urls = Extensions.class.getClassLoader().getResources("plugin.xml");
			while (urls.hasMoreElements()) {
				try (InputStream in = urls.nextElement().openStream()) {
					NodeList extensions = builder.parse(in).getElementsByTagName("extension");
					for (int i = 0; i < extensions.getLength(); i++) {
						Element extension = (Element) extensions.item(i);
						if (!point.equals(extension.getAttribute("point")))
							continue;
						for (Node n = extension.getFirstChild(); n != null; n = n.getNextSibling())
							if (n instanceof Element)
								list.add((Element) n);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the plugin.xml files: " + e.getMessage(), e);
		}
		return list;
	}

	/** The registry's element as a DOM element with the same attributes and children. */
	private static Element copy(Document document, IConfigurationElement element) {
		Element copy = document.createElement(element.getName());
		for (String name : element.getAttributeNames())
			copy.setAttribute(name, element.getAttribute(name));
		for (IConfigurationElement child : element.getChildren())
			copy.appendChild(copy(document, child));
		copy.setUserData(CONTRIBUTION, element, null);
		return copy;
	}

	/** A new instance of the class named by the element's attribute, in OSGi created by its contributor. */
	static Object create(Element element, String attribute) {
		String name = element.getAttribute(attribute);
		IConfigurationElement contribution = (IConfigurationElement) element.getUserData(CONTRIBUTION);
		try {
			if (contribution != null)
				return contribution.createExecutableExtension(attribute);
			return Class.forName(name, true, Extensions.class.getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | CoreException e) {
			throw new IllegalStateException("Cannot create " + name + ": " + e, e);
		}
	}

	/** The module types of the element's <moduleType types="a,b" versions="1.0,2.0"> children. */
	static ModuleType[] moduleTypes(Element element) {
		List<ModuleType> list = new ArrayList<ModuleType>();
		NodeList children = element.getElementsByTagName("moduleType");
		for (int i = 0; i < children.getLength(); i++) {
			Element child = (Element) children.item(i);
			for (String type : child.getAttribute("types").split(","))
				for (String version : child.getAttribute("versions").split(","))
					list.add(new ModuleType(type.trim(), version.trim()));
		}
		return list.toArray(new ModuleType[list.size()]);
	}
}
