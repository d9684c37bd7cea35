/*
 * Reads and writes a ServerSetting as XML elements under a given parent element. load collects
 * deploy values, typed server and client properties, sub-setting properties and per-service port
 * overrides from child elements. It builds the ServerSetting from the first three, then applies
 * the ports to that setting's service configs, matched by service name. save writes the reverse:
 * ports that differ from their runtime defaults, stored deploy overrides, and the full effective
 * server and client properties of the setting and of each sub-setting. writeProperties gives both
 * levels one encoding, in which a property with equal values on both sides is written once without
 * a type.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class ServerSettingXml {
	private static final transient PluginLogger logger = new PluginLogger(
			ServerSettingXml.class);

	/**
	 * A missing deploy, setting, settings or services element is skipped, so that part keeps its
	 * runtime defaults.
	 */
	static ServerSetting load(IHdpRuntimeSetting runtimeSetting, Element element)
			throws IOException, SAXException, ParserConfigurationException {
		Element deployElement = (Element) XmlUtil.getNode(element,
				"deploy");
		HashMap<String, String> deployMap = new HashMap<String, String>();
		if (deployElement != null) {
			for (Iterator<Element> nodes = XmlUtil
					.getNodeIterator(deployElement, "property"); nodes
					.hasNext();) {
				Element propertyElement = nodes.next();
				String name = XmlUtil.getSubNodeValue(
						propertyElement, "name");
				String value = XmlUtil.getSubNodeValue(
						propertyElement, "value");
				// A name repeated in the XML keeps its last value, since each put replaces the
				// earlier one.
				deployMap.put(name, value);
			}
		}
		// Runtime sub-settings are indexed by name so stored sub-settings can be matched; a stored
		// sub-setting with no runtime counterpart is dropped below.
		IHdpRuntimeSubSetting[] runtimeSubs = runtimeSetting.getSubSettings();
		Map<String, IHdpRuntimeSubSetting> subNameMap = new HashMap<String, IHdpRuntimeSubSetting>();
		for (IHdpRuntimeSubSetting sub : runtimeSubs) {
			subNameMap.put(sub.getName(), sub);
		}
		HashMap<String, String> serverMap = new HashMap<String, String>();
		HashMap<String, String> clientMap = new HashMap<String, String>();
		Element setting = (Element) XmlUtil.getNode(element, "setting");
		if (setting != null) {
			for (Iterator<Element> nodes = XmlUtil.getNodeIterator(setting,
					"property"); nodes.hasNext();) {
				Element propertyElement = nodes.next();
				String name = XmlUtil.getSubNodeValue(propertyElement, "name");
				String value = XmlUtil.getSubNodeValue(propertyElement, "value");
				String typeValue = XmlUtil.getSubNodeValue(propertyElement, "type");
				
				// A missing type, the value Both, or a value that valueOf rejects with an
				// exception all leave type null, which puts the property in both maps. For
				// example, type "client" goes only to clientMap, while "Both" or an unknown word
				// goes to serverMap and clientMap.
				EHdpPropertyType type = null;
				if (typeValue != null) {
					try {
						if (typeValue.equals("Both")) {
							type = null;
						} else {
							type = EHdpPropertyType.valueOf(typeValue);
						}
					} catch (Exception e) {
						logger.log(HdpLogger.WARNING, "loadSetting",
								"Invalid property type: " + typeValue + ", name: " + name);
					}
				}

				if (EHdpPropertyType.server == type) {
					serverMap.put(name, value);
				} else if (EHdpPropertyType.client == type) {
					clientMap.put(name, value);
				} else {
					// no specific type: the property applies to both server and client
					serverMap.put(name, value);
					clientMap.put(name, value);
				}
			}
		}
		HashMap<String, IHdpServerSubSettingWorkingCopy> subMap = new HashMap<String, IHdpServerSubSettingWorkingCopy>();
		Element settings = (Element) XmlUtil.getNode(element,
				"settings");
		if (settings != null) {
			for (Iterator<Element> nodes = XmlUtil.getNodeIterator(settings,
					"setting"); nodes.hasNext();) {
				Element subSettingElement = nodes.next();
				String name = XmlUtil.getSubNodeValue(
						subSettingElement, "name");
				HashMap<String, String> subServerMap = new HashMap<String, String>();
				HashMap<String, String> subClientMap = new HashMap<String, String>();
				for (Iterator<Element> propertyIter = XmlUtil.getNodeIterator(
						subSettingElement, "property"); propertyIter.hasNext();) {
					Element propertyElement = propertyIter.next();
					String propertyName = XmlUtil.getSubNodeValue(propertyElement,
							"name");
					String propertyValue = XmlUtil.getSubNodeValue(propertyElement,
							"value");
					String typeValue = XmlUtil.getSubNodeValue(propertyElement, "type");
					// Same type rules as for the top-level properties: null type means both maps.
					EHdpPropertyType type = null;
					if (typeValue != null) {
						try {
							if (typeValue.equals("Both")) {
								type = null;
							} else {
								type = EHdpPropertyType.valueOf(typeValue);
							}
						} catch (Exception e) {
							logger.log(HdpLogger.WARNING, "loadSetting",
									"Invalid property type: " + typeValue);
						}
					}
					if (EHdpPropertyType.server == type) {
						subServerMap.put(propertyName, propertyValue);
					} else if (EHdpPropertyType.client == type) {
						subClientMap.put(propertyName, propertyValue);
					} else {
						// no specific type: the property applies to both server and client
						subServerMap.put(propertyName, propertyValue);
						subClientMap.put(propertyName, propertyValue);
					}
				}
				IHdpRuntimeSubSetting runtimeSubSetting = subNameMap.get(name);
				if (runtimeSubSetting != null) {
					// The sub-setting takes the maps as read, without comparing them to runtime
					// defaults, so stored values equal to a default stay as overrides.
					SubSetting subSetting = new SubSetting(runtimeSubSetting, subServerMap, subClientMap);
					subMap.put(name, subSetting);
				}
			}
		}

		// The constructor passes deploy, server and client values through the setters, so values
		// equal to their runtime defaults are not kept as overrides. Each sub-setting is cloned
		// into the new object.
		ServerSetting serverSetting = new ServerSetting(runtimeSetting,
				deployMap, serverMap, clientMap, subMap);

		// Ports are applied after construction because the service configs exist only once the
		// ServerSetting has built them from the runtime services.
		ServerServiceWorkingCopyImpl[] serviceConfigs = serverSetting
				.getServiceConfigs();
		Map<String, ServerServiceWorkingCopyImpl> serviceConfigMap = new HashMap<String, ServerServiceWorkingCopyImpl>();
		for (ServerServiceWorkingCopyImpl multiServiceConfig : serviceConfigs) {
			serviceConfigMap.put(multiServiceConfig.getRuntimeService()
					.getServiceName(), multiServiceConfig);
		}
		Element services = (Element) XmlUtil.getNode(element,
				"services");
		if (services != null) {
			for (Iterator<Element> nodes = XmlUtil.getNodeIterator(services,
					"service"); nodes.hasNext();) {
				Element serviceElement = nodes.next();
				String name = XmlUtil.getSubNodeValue(
						serviceElement, "name");
				ServerServiceWorkingCopyImpl serviceConfig = serviceConfigMap
						.get(name);
				// Service names the runtime does not define are ignored.
				if (serviceConfig != null) {
					Element portsElement = (Element) XmlUtil.getNode(serviceElement,
							"servicePorts");
					// An empty map is passed when servicePorts is absent or holds no complete
					// entry, so replacePorts still runs for each matched service.
					Map<String, Integer> portMap = new HashMap<String, Integer>();
					if (portsElement != null) {
						for (Iterator<Element> nodes1 = XmlUtil.getNodeIterator(
								portsElement, "servicePort"); nodes1.hasNext();) {
							Element portXml = nodes1.next();
							String pname = XmlUtil.getSubNodeValue(portXml,
									"portName");
							String pvalue = XmlUtil.getSubNodeValue(portXml,
									"portValue");

							// Entries missing a name or a value are skipped. A non-numeric
							// portValue makes parseInt throw NumberFormatException, which ends the
							// whole load.
							if (pname != null && pvalue != null) {
								portMap.put(pname,
										Integer.valueOf(Integer
												.parseInt(pvalue)));
							}
						}
					}
					serviceConfig.replacePorts(portMap);
				}
			}
		}

		return serverSetting;
	}

	static void save(ServerSetting serverSetting, Document doc, Element root)
			throws IOException, TransformerException,
			ParserConfigurationException {
		ServerServiceWorkingCopyImpl[] serviceConfigs = serverSetting
				.getServiceConfigs();
		// No services element is written when the runtime defines no services.
		if (serviceConfigs.length > 0) {
			Element services = XmlUtil.createChildElement(doc, root, "services");
			ServerServiceWorkingCopyImpl[] serviceConfigArray;
			int j = (serviceConfigArray = serviceConfigs).length;
			for (int i = 0; i < j; i++) {
				ServerServiceWorkingCopyImpl serviceConfig = serviceConfigArray[i];
				Element service = XmlUtil.createChildElement(doc, services,
						"service");
				XmlUtil.createTextChildElement(doc, service, "name", serviceConfig
						.getRuntimeService().getServiceName());
				IHdpServerServicePort[] ports = serviceConfig
						.getServerServicePorts();

				// The servicePorts element is created whenever the service has ports, so it can
				// end up empty if every port is at its default.
				if (ports.length > 0) {
					Element servicePorts = XmlUtil.createChildElement(doc, service,
							"servicePorts");
					IHdpServerServicePort[] portArray;
					int l = (portArray = ports).length;
					for (int k = 0; k < l; k++) {
						IHdpServerServicePort port = portArray[k];

						IHdpRuntimeServicePort runtimePort = port
								.getRuntimeServicePort();
						int value = port.getValue();
						// Only ports whose value differs from the runtime default are written. For
						// example, with default 8080 a value of 8080 writes nothing, while 9090
						// writes one servicePort with portValue 9090.
						if (value != runtimePort.getDefaultValue()) {
							Element servicePort = XmlUtil.createChildElement(doc,
									servicePorts, "servicePort");
							XmlUtil.createTextChildElement(doc, servicePort,
									"portName", runtimePort.getPortName());
							XmlUtil.createTextChildElement(doc, servicePort,
									"portValue", Integer.toString(value));
						}

					}

				}

			}

		}

		// The deploy element is always written, even if empty; it holds only stored overrides,
		// because setting a value equal to the field default removes the entry.
		Map<String, String> deployValues = serverSetting.getDeployValues();
		Element deploy = XmlUtil.createChildElement(doc, root, "deploy");
		for (String name : deployValues.keySet()) {
			String value = deployValues.get(name);
			Element property = XmlUtil.createChildElement(doc, deploy,
					"property");
			XmlUtil.createTextChildElement(doc, property, "name", name);
			XmlUtil.createTextChildElement(doc, property, "value", value);
		}

		// Unlike deploy values, the effective properties are written, defaults included, in sorted
		// name order. Names hidden by the removal marker are not returned here and so are not
		// written.
		String[] serverNames = serverSetting
				.getSettingPropertyNames(EHdpPropertyType.server);
		// A LinkedHashMap keeps the sorted order for output and matches the cast in the
		// writeProperties call below.
		Map<String, String> serverMap = new LinkedHashMap<String, String>();
		String[] serverNameArray;
		int j = (serverNameArray = serverNames).length;
		for (int i = 0; i < j; i++) {
			String name = serverNameArray[i];
			String value = serverSetting.getSettingPropertyValue(
					EHdpPropertyType.server, name);
			serverMap.put(name, value);
		}
		String[] clientNames = serverSetting
				.getSettingPropertyNames(EHdpPropertyType.client);
		Map<String, String> clientMap = new LinkedHashMap<String, String>();
		String[] clientNameArray;
		int m = (clientNameArray = clientNames).length;
		for (int k = 0; k < m; k++) {
			String name = clientNameArray[k];
			String value = serverSetting.getSettingPropertyValue(
					EHdpPropertyType.client, name);
			clientMap.put(name, value);
		}

		// The setting element is omitted when neither side has any property.
		if (serverMap.size() > 0 || clientMap.size() > 0) {
			Element setting = XmlUtil.createChildElement(doc, root, "setting");
			writeProperties(doc, setting, (LinkedHashMap<String, String>) serverMap, (LinkedHashMap<String, String>) clientMap);
		}

		String[] allSubNames = serverSetting.getSubSettingNames();
		if (allSubNames.length > 0) {
			Element settings = XmlUtil.createChildElement(doc, root, "settings");
			for (String name : allSubNames) {
				IHdpServerSubSettingWorkingCopy subSetting = serverSetting.getSubSettingWorkingCopy(name);
				// Fresh maps are needed for each sub-setting, because writeProperties removes
				// entries from the maps it is given.
				serverMap = new LinkedHashMap<String, String>();
				clientMap = new LinkedHashMap<String, String>();

				String[] names = subSetting.getPropertyNames(EHdpPropertyType.server);
				for (String pname : names) {
					String pvalue = subSetting.getPropertyValue(EHdpPropertyType.server, pname);
					serverMap.put(pname, pvalue);
				} 
				names = subSetting.getPropertyNames(EHdpPropertyType.client);
				for (String pname : names) {
					String pvalue = subSetting.getPropertyValue(EHdpPropertyType.client, pname);
					clientMap.put(pname, pvalue);
				} 
				
				// A sub-setting with no properties on either side gets no element, not even its
				// name.
				if (serverMap.size() > 0 || clientMap.size() > 0) {
					Element subSettingElement = XmlUtil.createChildElement(doc, settings, "setting");
					XmlUtil.createTextChildElement(doc, subSettingElement, "name", name);
					writeProperties(doc, subSettingElement, (LinkedHashMap<String, String>) serverMap, (LinkedHashMap<String, String>) clientMap);
				}
			}
		}
	}

	/**
	 * Splits the two maps into shared, server-only and client-only entries and writes them in that
	 * order. For example, server {a=1, b=2} and client {a=1, b=3, c=4} write a=1 untyped, then b=2
	 * typed server, then b=3 and c=4 typed client. Both argument maps are changed: shared keys are
	 * removed from them.
	 */
	private static void writeProperties(Document doc, Element element, LinkedHashMap<String, String> serverMap, LinkedHashMap<String, String> clientMap) {
		// save the reduced properties for saving space
		Map<String, String> sameMap = new LinkedHashMap<String, String>();
		// first is server map
		for (Map.Entry<String, String> entry : serverMap.entrySet()) {
			String key = entry. getKey();
			String value = entry. getValue();
			String value2 = clientMap.get(key);
			// A null server value never counts as shared, so such an entry is written with type
			// server.
			if (value != null && value.equals(value2)) {
				sameMap.put(key, value);
			}
		}

		for (Map.Entry<String, String> entry : sameMap.entrySet()) {
			Element property = XmlUtil.createChildElement(doc, element, "property");
			XmlUtil.createTextChildElement(doc, property, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, property, "value", entry.getValue());
			// Removing shared keys lets the next two loops write only what differs. The loop
			// iterates sameMap, so these removals do not disturb it.
			serverMap.remove(entry.getKey());
			clientMap.remove(entry.getKey());
		}
		for (Map.Entry<String, String> entry : serverMap.entrySet()) {
			Element property = XmlUtil.createChildElement(doc, element, "property");
			XmlUtil.createTextChildElement(doc, property, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, property, "value", entry.getValue());
			// The type strings equal the enum constant names, so valueOf in load maps them back to
			// server and client.
			XmlUtil.createTextChildElement(doc, property, "type", "server");
		}

		for (Map.Entry<String, String> entry : clientMap.entrySet()) {
			Element property = XmlUtil.createChildElement(doc, element, "property");
			XmlUtil.createTextChildElement(doc, property, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, property, "value", entry.getValue());
			XmlUtil.createTextChildElement(doc, property, "type", "client");
		}
	}
}
