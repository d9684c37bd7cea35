/*
 * Reads and writes the runtime configuration as one XML document. load picks settings.xml in the
 * runtime location when it exists, and otherwise the engine's configuration stream. parse then
 * walks the top-level sections (jdk, urls, install types, users, databases, profiles through
 * parseProfiles, and modules) and appends the results to the collections and maps the caller
 * passes in. Each module gets a RuntimeSettingImpl from parseRuntimeSetting and has versions from
 * the versions files merged into it. save builds the same element layout from a working copy and
 * overwrites settings.xml, using writeProperties to fold equal server and client values into
 * untyped properties and join to produce comma lists.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDistribution;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeProfile;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimePropertySetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpUser;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static, so the only shared state is the logger and the file name below; each
 * call works on its own DOM document.
 */
class RuntimeSettingsXml {

	/**
	 * Used only by parseRuntimeSetting, to warn about unknown property types and empty case values
	 * without stopping the load.
	 */
	private static final transient PluginLogger logger = new PluginLogger(
			RuntimeSettingsXml.class);
	/**
	 * Both load and save resolve this name against the runtime location directory, so the file
	 * that save writes is the one the next load reads.
	 */
	private static String settingsFileName = "settings.xml";

	/**
	 * With reset set, the existing settings file is deleted first, so the engine's configuration
	 * stream is parsed instead. Parse errors, I/O errors and number-format errors propagate to the
	 * caller, and the output collections may then be partly filled.
	 */
	static void load(IHdpCommonEngine commonEngine,
			IHdpEnvConfiguration environment,
			RuntimeConfigurationImpl configuration, boolean reset,
			Map<String, String> jdkVerionMap, Map<String, String> urlMap,
			ArrayList<InstallType> installTypes, List<IHdpUser> users,
			List<IHdpDatabase> databases, List<HdpRuntimeProfile> profiles,
			List<RuntimeModuleWorkingCopy> modules) throws Exception {
		// A null location leaves file null, so the engine stream is used and reset has nothing to
		// delete.
		File location = configuration.getRuntimeLocationDirectory();
		File file = null;
		if (location != null)
			file = new File(location, settingsFileName);
		// The delete runs before the exists check below, so a successful delete makes this same
		// call fall through to the engine stream.
		if (reset && file != null)
			file.delete();
		// Loaded before parsing because parse needs it for each module's mergeVersions call, keyed
		// by module name.
		Map<String, String[]> versions = VersionFiles.loadVersions(location);

		// The stream opened here is handed to parse and never closed in this class.
		InputStream in = null;
		// A settings file written by an earlier save takes precedence over the engine's stream.
		if (file != null && file.exists()) {
			in = new FileInputStream(file);
		} else {
			in = commonEngine.getRuntimeConfigurationInputStream();
		}
		parse(commonEngine, in, versions, configuration, jdkVerionMap, urlMap,
				installTypes, users, databases, profiles, modules);
	}

	/**
	 * Parses the stream into a DOM once and then reads the sections in a fixed order; any
	 * top-level section may be absent. The only output is through the passed collections and maps,
	 * which are appended to and never cleared. A non-numeric displayOrder or defaultNumOfServers,
	 * an unknown service or port property type, or a missing or unknown deploy type aborts the
	 * whole parse with an exception.
	 */
	private static void parse(IHdpCommonEngine commonEngine,
			InputStream in, Map<String, String[]> allVersions,
			RuntimeConfigurationImpl configuration,
			Map<String, String> jdkInfoMap, Map<String, String> urlMap,
			ArrayList<InstallType> installTypes, List<IHdpUser> users,
			List<IHdpDatabase> databases, List<HdpRuntimeProfile> profiles,
			List<RuntimeModuleWorkingCopy> modules) throws IOException,
			SAXException, ParserConfigurationException {

		// The whole document is read into memory before any section is processed, so malformed XML
		// fails before anything is added to the outputs.
		Document doc = XmlUtil.getDocumentBuilder()
				.parse(new InputSource(in));

		// ----------------------------------
		// load current jdk info
		Element element = (Element) XmlUtil.getNode(doc.getDocumentElement(), "jdk");
		// Only the version is read, and it goes under the key "jdk.version", which save reads back
		// from the same map.
		if (element != null) {
			String version = XmlUtil.getSubNodeValue(element, "version");
			if (version != null)
				jdkInfoMap.put("jdk.version", version);
		}

		// ----------------------------------
		// load current urls
		element = (Element) XmlUtil.getNode(doc.getDocumentElement(), "urls");
		// Each url element becomes one name-to-value entry, and a later url with the same name
		// replaces the earlier one.
		if (element != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(element, "url");
			while (i.hasNext()) {
				element = i.next();
				String name = XmlUtil.getSubNodeValue(element, "name");
				String value = XmlUtil.getSubNodeValue(element, "value");
				urlMap.put(name, value);
			}
		}
		
		// ----------------------------------
		// load install types
		element = (Element) XmlUtil.getNode(doc.getDocumentElement(),
				"installTypes");
		if (element != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(element, "installType");
			while (i.hasNext()) {
				element = i.next();
				String name = XmlUtil.getSubNodeValue(element, "name");
				String desc = XmlUtil.getSubNodeValue(element, "description");
				String clientOnlyStr = XmlUtil.getSubNodeValue(element,
						"clientOnly");
				String modulesStr = XmlUtil.getSubNodeValue(element, "modules");

				// Only the exact text "true" sets clientOnly, so "TRUE" or "yes" read as false;
				// save writes the element only when the value is true.
				boolean clientOnly = false;
				if (clientOnlyStr != null)
					clientOnly = clientOnlyStr.equals("true");
				// Three states are kept apart: a null value gives null, empty text gives an empty
				// array, and other text is split on commas without trimming. For example, "a, b"
				// gives "a" and " b".
				String[] moduleNames = null;
				if (modulesStr != null) {
					if (modulesStr.length() == 0)
						moduleNames = new String[0];
					else
						moduleNames = modulesStr.split(",");
				}
				InstallType installType = new InstallType(name, desc,
						clientOnly, moduleNames);
				installTypes.add(installType);
			}
		}

		// ----------------------------------
		// load current users
		element = (Element) XmlUtil.getNode(doc.getDocumentElement(), "users");
		if (element != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(element, "user");
			while (i.hasNext()) {
				element = i.next();
				String id = XmlUtil.getSubNodeValue(element, "id");
				String server = XmlUtil.getSubNodeValue(element, "server");
				// The server flag is true only for the exact text "true", which is the only value
				// save writes.
				users.add(new SimpleUser(id, "true".equals(server)));
			}
		}

		// ----------------------------------
		// load databases
		element = (Element) XmlUtil.getNode(doc.getDocumentElement(), "databases");
		if (element != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(element, "database");
			while (i.hasNext()) {
				element = i.next();
				String name = XmlUtil.getSubNodeValue(element, "name");
				String driver = XmlUtil.getSubNodeValue(element, "driver");
				String url = XmlUtil.getSubNodeValue(element, "url");
				String user = XmlUtil.getSubNodeValue(element, "user");
				String password = XmlUtil.getSubNodeValue(element, "password");
				databases.add(new DatabaseInfo(name, driver, url, user, password));
			}
		}

		// ----------------------------------
		// load profiles
		String defaultProfileVersion = parseProfiles(doc.getDocumentElement(), profiles);
		// Put into the jdk map even when parseProfiles returns null because there is no profiles
		// element.
		jdkInfoMap.put("defaultProfileVersion", defaultProfileVersion);

		// ----------------------------------
		// load modules
		element = (Element) XmlUtil.getNode(doc.getDocumentElement(), "modules");
		if (element != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(element, "module");
			while (i.hasNext()) {
				element = i.next();
				String moduleName = XmlUtil.getSubNodeValue(element, "name");
				String desc = XmlUtil.getSubNodeValue(element, "desc");
				String deployTypes = XmlUtil.getSubNodeValue(element, "deployTypes");
				String imageName = XmlUtil.getSubNodeValue(element, "image");
				String versionPrefix = XmlUtil.getSubNodeValue(element, "versionPrefix");
				String versionSuffix = XmlUtil.getSubNodeValue(element, "versionSuffix");
				String maxVersion = XmlUtil.getSubNodeValue(element, "maxVersion");
				String urlName = XmlUtil.getSubNodeValue(element, "urlName");
				String urlPath = XmlUtil.getSubNodeValue(element, "urlPath");
				String defaultServerEnable = XmlUtil.getSubNodeValue(element, "defaultServerEnable");
				String displayVisible = XmlUtil.getSubNodeValue(element, "visible");
				String displayOrder = XmlUtil.getSubNodeValue(element, "displayOrder");
				
				// Defaults for values save may omit: an image name derived from the module name
				// (for example "core" gives "core.png"), enabled and visible true, displayOrder
				// 999, and a urlPath equal to the module name.
				if (imageName == null)
					imageName = moduleName + ".png";
				if (defaultServerEnable == null)
					defaultServerEnable = "true";
				if (displayVisible == null)
					displayVisible = "true";
				if (displayOrder == null)
					displayOrder = "999";
				if (urlPath == null)
					urlPath = moduleName;

				// Not defaulted, because the "true".equals check further down turns a null value
				// into false.
				String systemServerOnly = XmlUtil.getSubNodeValue(element, "systemServerOnly");

				String systemsStr = XmlUtil.getSubNodeValue(element, "systems");
				String[] systems = null;
				// Left null when the value is null. Empty text still splits into one empty string,
				// since "".split(",") returns an array of length 1.
				if (systemsStr != null) {
					systems = systemsStr.split(",");
				}

				List<HdpRuntimeDistribution> distributions = new ArrayList<HdpRuntimeDistribution>();
				Element distributionsNode = (Element) XmlUtil.getNode(element, "distributions");
				// Each distribution keeps its four values exactly as read, including any that are
				// null.
				if (distributionsNode != null) {
					Iterator<Element> j = XmlUtil.getNodeIterator(
							distributionsNode, "distribution");
					while (j.hasNext()) {
						Element distributionElement = j.next();
						String fileName = XmlUtil.getSubNodeValue(distributionElement, "fileName");
						String artifactId = XmlUtil.getSubNodeValue(distributionElement, "artifactId");
						String classifier = XmlUtil.getSubNodeValue(distributionElement, "classifier");
						String type = XmlUtil.getSubNodeValue(distributionElement, "type");
						distributions.add(new HdpRuntimeDistribution(fileName, artifactId, classifier, type));
					}
				}

				// The declared versions in document order; this is the list that save writes back
				// through getDeclaredVersions.
				List<String> versions = new ArrayList<String>();
				Element versionsNode = (Element) XmlUtil.getNode(element, "versions");
				Iterator<Element> versionNodesIterator = XmlUtil.getNodeIterator(versionsNode, "version");
				while (versionNodesIterator.hasNext()) {
					Element e = versionNodesIterator.next();
					versions.add(XmlUtil.getNodeValue(e));
				}

				// Each comma-separated code is resolved through the engine, and position k of the
				// array holds the result for code k. Without a deployTypes value the module has no
				// deploy types.
				IHdpDeployType[] availableDeployTypes = new IHdpDeployType[0];
				if (deployTypes != null) {
					String[] codes = deployTypes.split(",");
					availableDeployTypes = new IHdpDeployType[codes.length];
					for (int k = 0; k < codes.length; k++) {
						IHdpDeployType deployType = commonEngine.getDeployType(codes[k]);
						availableDeployTypes[k] = deployType;
					}
				}

				// The module's image name is passed so that services without their own image
				// inherit it.
				RuntimeSettingImpl setting = parseRuntimeSetting(imageName, element);
				
				// Integer.parseInt throws NumberFormatException on non-numeric displayOrder text,
				// which ends the load. The three flags accept only the exact text "true".
				RuntimeModuleWorkingCopy module = new RuntimeModuleWorkingCopy(commonEngine,
						configuration, moduleName, desc, availableDeployTypes,
						versions.toArray(new String[versions.size()]), 
						imageName, versionPrefix, versionSuffix, maxVersion, 
						urlName, urlPath,
						distributions
								.toArray(new HdpRuntimeDistribution[distributions.size()]), 
						"true".equals(defaultServerEnable), 
						"true".equals(displayVisible), 
						Integer.parseInt(displayOrder), 
						"true".equals(systemServerOnly), 
						systems, setting);

				// Keyed by module name. A module without an entry in the versions files keeps its
				// declared versions.
				module.mergeVersions(allVersions.get(moduleName));

				// Modules are added in document order.
				modules.add(module);
			}
		}
	}

	/**
	 * Builds a module's RuntimeSettingImpl from five optional child sections: services, deploys,
	 * setting, subsetting and info. Missing sections give empty arrays. Unknown property types are
	 * logged and tolerated in deploy settings, plain properties and info items, but not in
	 * services or ports.
	 */
	private static RuntimeSettingImpl parseRuntimeSetting(String moduleImageName, Element element) {
		// == module setting
		// services
		
		List<RuntimeServiceData> services = new ArrayList<RuntimeServiceData>(); 
		Element node = (Element) XmlUtil.getNode(element, "services");
		if (node != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(node, "service");
			while (i.hasNext()) {
				Element serviceElement = i.next();
				String serviceName = XmlUtil.getSubNodeValue(serviceElement, "name");
				String serviceDescription = XmlUtil.getSubNodeValue(serviceElement, "description");
				String serviceImageName = XmlUtil.getSubNodeValue(serviceElement, "image");
				String defaultServiceEnable = XmlUtil.getSubNodeValue(serviceElement, "defaultServiceEnable");
				String optional = XmlUtil.getSubNodeValue(serviceElement, "optional");
				
				String multipleServers = XmlUtil.getSubNodeValue(serviceElement, "multipleServers");
				String serviceNumOfServers = XmlUtil.getSubNodeValue(serviceElement, "defaultNumOfServers");
								
				String subSettingName = null;
				EHdpPropertyType propertyType = null;
				String propertyName = null;
				String propertyValue = null;
								
				// A service without an image uses the module's image, which itself may be the
				// derived default.
				if (serviceImageName == null)
					serviceImageName = moduleImageName;
				
				// Enabled by default: only a value other than "true" turns it off, while optional
				// is off unless it is exactly "true".
				boolean defaultEnable = true;
				if (defaultServiceEnable != null)
					defaultEnable = "true".equals(defaultServiceEnable);
				
				boolean soptional = false;
				if (optional != null)
					soptional = "true".equals(optional);
				
				// One server unless given; Integer.parseInt throws on non-numeric text and ends
				// the load.
				int defaultServers = 1;
				if (serviceNumOfServers != null)
					defaultServers = Integer.parseInt(serviceNumOfServers);

				// The service can bind to one property, optionally inside a subsetting. The type
				// goes through valueOf without a catch here, so an unknown type ends the parse.
				Element propertyNode = (Element) XmlUtil.getNode(serviceElement, "property");
				if (propertyNode != null) {
					subSettingName = XmlUtil.getSubNodeValue(propertyNode, "subSetting");
					String type = XmlUtil.getSubNodeValue(propertyNode, "type");
					propertyName = XmlUtil.getSubNodeValue(propertyNode, "name");
					propertyValue = XmlUtil.getSubNodeValue(propertyNode, "value");
					
					if (type != null)
						propertyType = EHdpPropertyType.valueOf(type);					
				} 

				// Ports keep document order and become the service's port array.
				List<IHdpRuntimeServicePort> ports = new ArrayList<IHdpRuntimeServicePort>();
				
				propertyNode = (Element) XmlUtil.getNode(serviceElement, "servicePorts");
				if (propertyNode != null) {
					Iterator<Element> j = XmlUtil.getNodeIterator(propertyNode, "servicePort");
					while (j.hasNext()) {
						Element portElement = j.next();
						String name = XmlUtil.getSubNodeValue(portElement, "name");
						String defaultValue = XmlUtil.getSubNodeValue(portElement, "default");
						String portSubSetting = null;
						EHdpPropertyType portPropertyType = null;
						String portPropertyName = null;
						String portPropertyValue = null;
						
						// propertyNode is reused for the port's own property. The iterator j was
						// already taken from the servicePorts element, so reassigning it does not
						// change which ports are visited.
						propertyNode = (Element) XmlUtil.getNode(portElement, "property");
						if (propertyNode != null) {
							portSubSetting = XmlUtil.getSubNodeValue(propertyNode, "subSetting");
							String type = XmlUtil.getSubNodeValue(propertyNode, "type");
							portPropertyName = XmlUtil.getSubNodeValue(propertyNode, "name");
							portPropertyValue = XmlUtil.getSubNodeValue(propertyNode, "value");
							
							if (type != null)
								portPropertyType = EHdpPropertyType.valueOf(type);
						}
						
						// A port without a default value gets 0. save writes the number back, so 0
						// survives a round trip as "0".
						int port = 0;
						if (defaultValue != null) {
							port = Integer.parseInt(defaultValue);
						}
						ports.add(
								new RuntimeServicePortData(name, port,
										portSubSetting, portPropertyType, portPropertyName, portPropertyValue));					
					}
				}				
				
				// multipleServers is true only for the exact text "true", which is also the only
				// form save writes.
				services.add(
						new RuntimeServiceData(serviceName, serviceDescription,
								serviceImageName, defaultEnable,
								soptional,subSettingName, propertyType, propertyName, propertyValue,
								"true".equals(multipleServers),
								defaultServers, ports.toArray(new IHdpRuntimeServicePort[ports.size()])));
			}
		}

		// deploy fields
		List<DeployField> deployFields = new ArrayList<DeployField>();
		node = (Element) XmlUtil.getNode(element, "deploys");
		if (node != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(node, "deploy");
			while (i.hasNext()) {
				Element deployElement = i.next();
				String name = XmlUtil.getSubNodeValue(deployElement, "name");
				String type = XmlUtil.getSubNodeValue(deployElement, "type");
				String value = XmlUtil.getSubNodeValue(deployElement, "value");
				String changeable = XmlUtil.getSubNodeValue(deployElement, "changeable");
				String select = XmlUtil.getSubNodeValue(deployElement, "select");

				// Maps each case value to its property settings. A repeated case value replaces
				// the earlier settings for that case.
				Map<String, RuntimePropertySetting[]> caseSettingMap = new HashMap<String, RuntimePropertySetting[]>();
				Iterator<Element> j = XmlUtil.getNodeIterator(deployElement, "setting");
				while (j.hasNext()) {
					Element settingElement = j.next();
					String caseVal = XmlUtil.getSubNodeValue(settingElement, "case");
					List<RuntimePropertySetting> propList = 
							new ArrayList<RuntimePropertySetting>();
					Iterator<Element> k = XmlUtil.getNodeIterator(settingElement, "property");
					while (k.hasNext()) {
						Element propertyElement = k.next();
						String propName = XmlUtil.getSubNodeValue(propertyElement, "name");
						String propValue = XmlUtil.getSubNodeValue(propertyElement, "value");
						String propType = XmlUtil.getSubNodeValue(propertyElement, "type");
						String subSetting = XmlUtil.getSubNodeValue(propertyElement, "subSetting");
						
						// An untyped property expands into a server entry and a client entry with
						// the same name and value. On save, the merge by name, value and
						// subsetting folds this pair back into one untyped property.
						if (propType == null) {
							propList.add(
									new RuntimePropertySetting(propName, propValue, 
											EHdpPropertyType.server, subSetting));
							propList.add(
									new RuntimePropertySetting(propName, propValue, 
											EHdpPropertyType.client, subSetting));
						} else {
							// An unknown type is logged and that one property is dropped, while
							// the rest of the case still loads.
							try {
								EHdpPropertyType propertyType = EHdpPropertyType.valueOf(propType);
								propList.add(
										new RuntimePropertySetting(propName, propValue, 
												propertyType, subSetting));
							} catch(Exception e) {
								logger.log(HdpLogger.WARNING, "loadSetting", 
										"Invalid property type: " + propType + 
										", subSetting: " + subSetting + 
										", name: " + propName + 
										", value:" + propValue, e);
							}
						}
					}
					// A setting without a case becomes the "(default)" case, and save omits the
					// case element for it.
					if (caseVal == null)
						caseVal = "(default)";
					// Empty case text is kept as an "" key; it only triggers a warning.
					if (caseVal.length() == 0) {
						logger.log(HdpLogger.WARNING, 
								"loadSetting", "caseSettingMap case is empty: " + name + " propList: " 
										+ propList.size());
					}

					caseSettingMap.put(caseVal, 
							propList.toArray(new RuntimePropertySetting[propList.size()]));
				}
				// FieldType.valueOf throws on a missing or unknown type, ending the load.
				// changeable is true unless the text is exactly "false".
				deployFields.add(
						new DeployField(name, value, IHdpDeployField.FieldType.valueOf(type), 
								!"false".equals(changeable), select, caseSettingMap));
			}
		}

		// property setting
		LinkedHashMap<String, String> serverProperties = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> clientProperties = new LinkedHashMap<String, String>();

		// Defaults to true, and only the text "false" turns it off; save writes the element only
		// in that case.
		boolean serverPropertyOnly = true;
		
		Element settingNode = (Element) XmlUtil.getNode(element, "setting");
		if (settingNode != null) {
			String serverProperty = XmlUtil.getSubNodeValue(settingNode,
					"serverProperty");
			if (serverProperty != null)
				serverPropertyOnly = !"false".equals(serverProperty);

			Iterator<Element> i = XmlUtil.getNodeIterator(settingNode, "property");
			while (i.hasNext()) {
				Element propertyElement = i.next();
				String name = XmlUtil.getSubNodeValue(propertyElement, "name");
				String value = XmlUtil.getSubNodeValue(propertyElement, "value");
				String type = XmlUtil.getSubNodeValue(propertyElement, "type");

				// ppt stays null for "Both", for no type and for an unknown type (which is also
				// logged), and null puts the property into both maps. For example, name x with
				// type "Both" and value 1 lands as x=1 on the server and on the client.
				EHdpPropertyType ppt = null;
				if (type != null) {
					try {
						if (!type.equals("Both"))
							ppt = EHdpPropertyType.valueOf(type);
					} catch(Exception e) {
						logger.log(HdpLogger.WARNING, "loadSetting", 
								"Invalid property type: " + type + 
								", name: " + name + 
								", value:" + value, e);
					}
				}
				// LinkedHashMap keeps document order. A repeated name keeps its first position and
				// takes the last value.
				if (EHdpPropertyType.server == ppt)
					serverProperties.put(name, value);
				else if (EHdpPropertyType.client == ppt)
					clientProperties.put(name, value);
				else {
					serverProperties.put(name, value);
					clientProperties.put(name, value);
				}
			}
		}

		// sub setting
		List<RuntimeSubSettingImpl> subSettings = new ArrayList<RuntimeSubSettingImpl>();

		// Each subsetting follows the same property rules as the module-level setting, but with
		// its own maps and flag.
		Element subSettingNode = (Element) XmlUtil.getNode(element, "subsetting");
		if (subSettingNode != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(subSettingNode, "setting");
			while (i.hasNext()) {
				Element subSettingElement = i.next();
				String subSettingName = XmlUtil.getSubNodeValue(subSettingElement, "name");
				String subSettingDescription = XmlUtil.getSubNodeValue(
						subSettingElement, "desc");

				// Like the module flag, only the text "false" makes this false.
				boolean subSettingServerPropertyOnly = true;
				String subSettingServerProperty = XmlUtil.getSubNodeValue(subSettingElement,
						"serverProperty");
				if (subSettingServerProperty != null)
					subSettingServerPropertyOnly = !"false".equals(subSettingServerProperty);
				
				LinkedHashMap<String, String> subSettingServerProperties = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> subSettingClientProperties = new LinkedHashMap<String, String>();

				Iterator<Element> j = XmlUtil.getNodeIterator(subSettingElement, "property");
				while (j.hasNext()) {
					Element propertyElement = j.next();
					String name = XmlUtil.getSubNodeValue(propertyElement, "name");
					String value = XmlUtil.getSubNodeValue(propertyElement, "value");
					String type = XmlUtil.getSubNodeValue(propertyElement, "type");

					EHdpPropertyType ppt = null;
					if (type != null) {
						try {
							if (!type.equals("Both"))
								ppt = EHdpPropertyType.valueOf(type);
						} catch(Exception e) {
							logger.log(HdpLogger.WARNING, "loadSetting", 
									"Invalid property type: " + type + 
									", name: " + name + 
									", value:" + value, e);
						}
					}
					if (EHdpPropertyType.server == ppt)
						subSettingServerProperties.put(name, value);
					else if (EHdpPropertyType.client == ppt)
						subSettingClientProperties.put(name, value);
					else {
						subSettingServerProperties.put(name, value);
						subSettingClientProperties.put(name, value);
					}
				}

				// The key arrays come from the maps' insertion order, so property names stay in
				// document order.
				subSettings.add(
						new RuntimeSubSettingImpl(
								subSettingName,
								subSettingDescription,
								subSettingServerPropertyOnly,
								subSettingServerProperties.keySet().toArray(new String[subSettingServerProperties.size()]), 
								subSettingServerProperties,
								subSettingClientProperties.keySet().toArray(new String[subSettingClientProperties.size()]), 
								subSettingClientProperties));
			}
		}

		List<RuntimeInfoItem> infoList = new ArrayList<RuntimeInfoItem>();
		// Info items are listed under the info element; each item may point to a subsetting and a
		// service.
		node = (Element) XmlUtil.getNode(element, "info");
		if (node != null) {
			Iterator<Element> i = XmlUtil.getNodeIterator(node, "item");
			while (i.hasNext()) {
				Element itemElement = i.next();

				String subSetting = XmlUtil.getSubNodeValue(itemElement, "subSetting");
				String service = XmlUtil.getSubNodeValue(itemElement, "service");
				String name = XmlUtil.getSubNodeValue(itemElement, "name");
				String description = XmlUtil.getSubNodeValue(itemElement, "description");
				String value = XmlUtil.getSubNodeValue(itemElement, "value");
				String type = XmlUtil.getSubNodeValue(itemElement, "type");
				String itemOptional = XmlUtil.getSubNodeValue(itemElement, "option");

				// A null type ("Both", missing or unknown) is stored on the item as null, rather
				// than expanded into two entries as properties are.
				EHdpPropertyType ppt = null;
				if (type != null) {
					try {
						if (!type.equals("Both"))
							ppt = EHdpPropertyType.valueOf(type);
					} catch(Exception e) {
						logger.log(HdpLogger.WARNING, "loadSetting", 
								"Invalid property type: " + type + 
								", name: " + name + 
								", desc:" + description, e);
					}
				}
				
				// The element is named "option" here, and save writes that same name only when the
				// item is optional.
				boolean optional = false;
				if (itemOptional != null)
					optional = itemOptional.equals("true");

				infoList.add(
						new RuntimeInfoItem(
								subSetting, service, name,
								description, value, ppt, optional));
			}
		}

		// The arrays are handed over in the order they were read.
		return new RuntimeSettingImpl(
				services.toArray(new RuntimeServiceData[services.size()]),
				deployFields
						.toArray(new DeployField[deployFields.size()]),
				serverPropertyOnly,
				serverProperties.keySet().toArray(
						new String[serverProperties.size()]), serverProperties,
				clientProperties.keySet().toArray(
						new String[clientProperties.size()]), clientProperties,
				subSettings
						.toArray(new RuntimeSubSettingImpl[subSettings.size()]),
				infoList
						.toArray(new RuntimeInfoItem[infoList.size()]));
	}

	
	/**
	 * Writes the full configuration to settings.xml in the runtime location, replacing what was
	 * there. The element layout mirrors what parse reads, and values that hold their defaults are
	 * left out.
	 */
	static void save(
			IHdpRuntimeConfigurationWorkingCopy configuration,
			Map<String, String> jdkInfoMap, Map<String, String> urlMap,
			InstallType[] installTypes, IHdpUser[] users, IHdpDatabase[] databases,
			String defaultProfileVersion, IHdpRuntimeProfile[] profiles,
			RuntimeModuleWorkingCopy[] modules) throws IOException,
			TransformerException, ParserConfigurationException {

	  	// parse never checks the root element's name, only its children, so the root name "server"
	  	// matters only to outside readers.
	  	Document doc = XmlUtil.getDocumentBuilder().newDocument();		  	
	  	Element configurationElement = XmlUtil.createChildElement(doc, doc, "server");
	  	  
		// ----------------------------------
		// add jdk version
		Element jdkElement = XmlUtil.createChildElement(doc, configurationElement, "jdk");
		// Written from the "jdk.version" key, the same key that parse fills.
		XmlUtil.createTextChildElement(doc, jdkElement, "version", jdkInfoMap.get("jdk.version"));
		
		// ----------------------------------
		// add urls		
		Element urlsElement = XmlUtil.createChildElement(doc, configurationElement, "urls");
		// URLs are written in the map's own iteration order.
		for (Iterator<String> i = urlMap.keySet().iterator(); i.hasNext();) {
			Element urlElement = XmlUtil.createChildElement(doc, urlsElement, "url");
			String key = i.next();
			XmlUtil.createTextChildElement(doc, urlElement, "name", key);
			XmlUtil.createTextChildElement(doc, urlElement, "value",  urlMap.get(key));			
		}
		
		// ----------------------------------
		// add install types		
		Element installTypesElement = XmlUtil.createChildElement(doc, configurationElement, "installTypes");
		for (InstallType installType: installTypes) {
			Element installTypeElement = XmlUtil.createChildElement(doc, installTypesElement, "installType");
			XmlUtil.createTextChildElement(doc, installTypeElement, "name", installType.getName());
			XmlUtil.createTextChildElement(doc, installTypeElement, "description", installType.getDescription());
			// Written only when true, because parse treats a missing value as false.
			if (installType.isClientOnly()) {
				XmlUtil.createTextChildElement(doc, installTypeElement, "clientOnly", Boolean.toString(installType.isClientOnly()));
			}
			String[] modulesStr = installType.getModuleNames();
			// Null modules writes no element, while an empty array writes an empty one. This keeps
			// the null-versus-empty difference that parse reads back.
			if (modulesStr != null) {
				if (modulesStr.length == 0) 
					XmlUtil.createTextChildElement(doc, installTypeElement, "modules", "");
				else
					XmlUtil.createTextChildElement(doc, installTypeElement, "modules", join(installType.getModuleNames()));
			}
		}
		
		// ----------------------------------
		// add users		
		Element usersElement = XmlUtil.createChildElement(doc, configurationElement, "users");
		// Only server users carry the flag; parse reads a missing flag as false.
		for (IHdpUser user: users) {
			Element userElement = XmlUtil.createChildElement(doc, usersElement, "user");
			XmlUtil.createTextChildElement(doc, userElement, "id", user.getId());
			if (user.isServer()) {
				XmlUtil.createTextChildElement(doc, userElement, "server", "true");
			}
		}

		// ----------------------------------
		// add databases		
		Element databasesElement = XmlUtil.createChildElement(doc, configurationElement, "databases");
		for (IHdpDatabase db: databases) {
			Element dbElement = XmlUtil.createChildElement(doc, databasesElement, "database");
			XmlUtil.createTextChildElement(doc, dbElement, "name", db.getName());
			XmlUtil.createTextChildElement(doc, dbElement, "driver", db.getDriver());
			XmlUtil.createTextChildElement(doc, dbElement, "url", db.getURL());
			XmlUtil.createTextChildElement(doc, dbElement, "user", db.getUser());
			XmlUtil.createTextChildElement(doc, dbElement, "password", db.getPassword());
		}
		
		// ----------------------------------
		// add profiles		
		Element profilesElement = XmlUtil.createChildElement(doc, configurationElement, "profiles");
		// The default version comes first, then each profile with its module-to-version pairs, the
		// layout parseProfiles reads.
		XmlUtil.createTextChildElement(doc, profilesElement, "defaultProfileVersion", defaultProfileVersion);
		for (IHdpRuntimeProfile profile: profiles) {
			Element profileElement = XmlUtil.createChildElement(doc, profilesElement, "profile");
			XmlUtil.createTextChildElement(doc, profileElement, "version", profile.getVersion());
			Element moduleElement = XmlUtil.createChildElement(doc, profileElement, "modules");			
			// Module order follows getModuleNames; parseProfiles keeps these pairs in a HashMap,
			// so the order is not preserved on reload.
			for (String moduleName : profile.getModuleNames()) {
				Element mElement = XmlUtil.createChildElement(doc, moduleElement, "module");
				XmlUtil.createTextChildElement(doc, mElement, "name", moduleName);
				XmlUtil.createTextChildElement(doc, mElement, "version", profile.getModuleVersion(moduleName));
			}
		}

		// ----------------------------------
		// add modules		
		Element modulesElement = XmlUtil.createChildElement(doc, configurationElement, "modules");
		for (RuntimeModuleWorkingCopy module : modules) {

			String[] systems = module.getSystems();

			// Deploy types are stored by code; parse turns the codes back into objects through the
			// engine.
			String[] availableDeployTypes = new String[module
					.getAvailableDeployTypes().length];
			for (int i = 0; i < availableDeployTypes.length; i++) {
				IHdpDeployType deployType = module.getAvailableDeployTypes()[i];
				availableDeployTypes[i] = deployType.getCode();
			}

			Element moduleElement = XmlUtil.createChildElement(doc, modulesElement, "module");
			XmlUtil.createTextChildElement(doc, moduleElement, "name", module.getName());
			XmlUtil.createTextChildElement(doc, moduleElement, "desc", module.getDescription());
			// The image is always written, so on reload the module-name default in parse is not
			// used.
			XmlUtil.createTextChildElement(doc, moduleElement, "image", module.getImageName());
			XmlUtil.createTextChildElement(doc, moduleElement, "versionPrefix", module.getVersionPrefix());
			XmlUtil.createTextChildElement(doc, moduleElement, "versionSuffix", module.getVersionSuffix());
			XmlUtil.createTextChildElement(doc, moduleElement, "urlName", module.getUrlName());
			XmlUtil.createTextChildElement(doc, moduleElement, "urlPath", module.getUrlPath());
			Element distributionsElement = XmlUtil.createChildElement(doc, moduleElement, "distributions");
			for (IHdpRuntimeDistribution distribution : module.getDistributions()) {
				Element distributionElement = XmlUtil.createChildElement(doc, distributionsElement, "distribution");
				XmlUtil.createTextChildElement(doc, distributionElement, "fileName", distribution.getFileName());
				XmlUtil.createTextChildElement(doc, distributionElement, "artifactId", distribution.getArtifactId());
				XmlUtil.createTextChildElement(doc, distributionElement, "classifier", distribution.getClassifier());
				XmlUtil.createTextChildElement(doc, distributionElement, "type", distribution.getType());
			}
			// join reads names[0], so the element is written only when there are deploy types;
			// a missing element reads back as an empty array.
			if (availableDeployTypes.length > 0) {
				XmlUtil.createTextChildElement(doc, moduleElement, "deployTypes", join(availableDeployTypes));
			}
			if (module.isSystemServerOnly()) {
				XmlUtil.createTextChildElement(doc, moduleElement, "systemServerOnly", "true");
			}
			if (systems != null && systems.length > 0) {
				XmlUtil.createTextChildElement(doc, moduleElement, "systems", join(systems));
			}
			// These four are written even at their default values, unlike the optional flags
			// above.
			XmlUtil.createTextChildElement(doc, moduleElement, "maxVersion", module.getMaxVersion());			
			XmlUtil.createTextChildElement(doc, moduleElement, "defaultServerEnable", Boolean.toString(module.isDefaultServerEnable()));
			XmlUtil.createTextChildElement(doc, moduleElement, "visible", Boolean.toString(module.isVisible()));			
			XmlUtil.createTextChildElement(doc, moduleElement, "displayOrder", Integer.toString(module.getDisplayOrder()));			
			
			Element versionsElement = XmlUtil.createChildElement(doc, moduleElement, "versions");
			// Only declared versions are written; load merges the versions files in again on every
			// read.
			for (String version : module.getDeclaredVersions()) {
				XmlUtil.createTextChildElement(doc, versionsElement, "version", version);
			}
			
			IHdpRuntimeSetting moduleSetting = module.getModuleSetting();
		
			
			IHdpRuntimeService[] runtimeServices = moduleSetting.getRuntimeServices();
			// The services element is skipped when the array is null or empty; parse then produces
			// an empty service array.
			if (runtimeServices != null && runtimeServices.length > 0) {
				Element servicesElement = XmlUtil.createChildElement(doc, moduleElement, "services");
				for ( IHdpRuntimeService sd : runtimeServices) {
					Element serviceElement = XmlUtil.createChildElement(doc, servicesElement, "service");
					XmlUtil.createTextChildElement(doc, serviceElement, "name", sd.getServiceName());
					XmlUtil.createTextChildElement(doc, serviceElement, "description", sd.getServiceDescription());
					XmlUtil.createTextChildElement(doc, serviceElement, "image", sd.getServiceImageName());
					XmlUtil.createTextChildElement(doc, serviceElement, "defaultServiceEnable", Boolean.toString(sd.isDefaultEnable()));
					
					if (sd.isOptional()) {
						XmlUtil.createTextChildElement(doc, serviceElement, "optional", Boolean.toString(sd.isOptional()));
					}					
					// Omitted at 1, the value parse assumes when the element is missing.
					if (sd.getDefaultNumOfServers() != 1) {
						XmlUtil.createTextChildElement(doc, serviceElement, "defaultNumOfServers", Integer.toString(sd.getDefaultNumOfServers()));
					}
					if (sd.isMultipleServers()) {
						XmlUtil.createTextChildElement(doc, serviceElement, "multipleServers", Boolean.toString(sd.isMultipleServers()));
					}
				
					// The property element is written only when a name is set. Without it, parse
					// leaves the service's subsetting, type, name and value null.
					if (sd.getPropertyName() != null) {
						Element childElement = XmlUtil.createChildElement(doc, serviceElement, "property");
						XmlUtil.createTextChildElement(doc, childElement, "name", sd.getPropertyName());
						
						if (sd.getPropertyValue() != null)
							XmlUtil.createTextChildElement(doc, childElement, "value", sd.getPropertyValue());
						
						if (sd.getPropertyType() != null) {
							XmlUtil.createTextChildElement(doc, childElement, 
									"type", sd.getPropertyType().toString());
						}
						
						if (sd.getSubSettingName() != null) {
							XmlUtil.createTextChildElement(doc, childElement, 
									"subSetting", sd.getSubSettingName());
						}
					}
					
					IHdpRuntimeServicePort[] ports = sd.getRuntimeServicePorts();
					// servicePorts is written only when ports exist; parse gives an empty port
					// array either way.
					if (ports.length > 0) {
						Element portsElement = XmlUtil.createChildElement(doc, serviceElement, "servicePorts");
						
						for (IHdpRuntimeServicePort port : ports) {
							Element portElement = XmlUtil.createChildElement(doc, portsElement, "servicePort");
							XmlUtil.createTextChildElement(doc, portElement, "name", port.getPortName());
							XmlUtil.createTextChildElement(doc, portElement, "default", Integer.toString(port.getDefaultValue()));

							if (port.getPropertyName() != null) {
								Element childElement = XmlUtil.createChildElement(doc, portElement, "property");
								XmlUtil.createTextChildElement(doc, childElement, "name", port.getPropertyName());
								
								if (port.getPropertyValue() != null)
									XmlUtil.createTextChildElement(doc, childElement, "value", port.getPropertyValue());
								
								if (port.getSubSettingName() != null) {
									XmlUtil.createTextChildElement(doc, childElement, 
											"subSetting", port.getSubSettingName());
								}
								
								if (port.getPropertyType() != null) {
									XmlUtil.createTextChildElement(doc, childElement, 
											"type", port.getPropertyType().toString());
								}
							}
						}
					}					
				}
			}
			
			// save deploys
			if (moduleSetting.getDeployFields().length > 0) {
				Element deploysElement = XmlUtil.createChildElement(doc, moduleElement, "deploys");
				for (IHdpDeployField field : moduleSetting.getDeployFields()) {
					Element deployElement = XmlUtil.createChildElement(doc, deploysElement, "deploy");
					XmlUtil.createTextChildElement(doc, deployElement, "name", field.getName());
					XmlUtil.createTextChildElement(doc, deployElement, "type", field.getType().toString());
					XmlUtil.createTextChildElement(doc, deployElement, "value", field.getDefaultValue());
					XmlUtil.createTextChildElement(doc, deployElement, "changeable", Boolean.toString(field.isChangeable()));
					if (field.getSelectValues() != null) {
						XmlUtil.createTextChildElement(doc, deployElement, "select", field.getSelectValues());
					}
					for (String caseVal : field.getSettingCases()) {
						Element settingElement = XmlUtil.createChildElement(doc, deployElement, "setting");
						// The "(default)" case is written without a case element, and parse maps
						// the missing case back to "(default)".
						if (!"(default)".equals(caseVal)) {
							XmlUtil.createTextChildElement(doc, settingElement, "case", caseVal);
						}
						IHdpRuntimePropertySetting[] props = field.getPropertySettings(caseVal);
						
						// merges equal settings; a type is kept only if all merged settings share it
						Map<String, Object[]> changedProps = new LinkedHashMap<String, Object[]>();
						
						for (IHdpRuntimePropertySetting setting : props) {
							
							// Settings are grouped by name, value and, if present, subsetting,
							// joined with tabs. For example, x=1 as a server entry and x=1 as a
							// client entry share the key "x\t1". The type of the second one
							// differs, so the stored type becomes null and one untyped property is
							// written.
							String key = setting.getName() + "\t" +	setting.getValue();
							if (setting.getSubSetting() != null)
								key += "\t" + setting.getSubSetting();

							Object[] typeAndSetting = changedProps.get(key); 
							if (typeAndSetting == null) {
								typeAndSetting = new Object[2];
								typeAndSetting[0] = setting.getType();
								typeAndSetting[1] = setting;
								
								changedProps.put(key, typeAndSetting);
							} else {
								EHdpPropertyType type = (EHdpPropertyType) typeAndSetting[0];
								// Once the type is cleared to null it stays null, because the
								// check skips null. Two server entries with the same key keep the
								// type server.
								if (type != null && !type.equals(setting.getType())) {
									typeAndSetting[0] = null;
								}
							}
						}
												
						// The first setting seen for each key supplies the name, value and
						// subsetting, and keys are written in order of first appearance.
						for (Object[] typeAndSetting: changedProps.values()) {
						
							EHdpPropertyType type = (EHdpPropertyType) typeAndSetting[0];
							IHdpRuntimePropertySetting setting = (IHdpRuntimePropertySetting) typeAndSetting[1];								
							
							Element propertyElement = XmlUtil.createChildElement(doc, settingElement, "property");
							XmlUtil.createTextChildElement(doc, propertyElement, "name", setting.getName());
							XmlUtil.createTextChildElement(doc, propertyElement, "value", setting.getValue());
							if (setting.getSubSetting() != null) {
								XmlUtil.createTextChildElement(doc, propertyElement, "subSetting", setting.getSubSetting());								
							}
							if (type != null)
								XmlUtil.createTextChildElement(doc, propertyElement, "type", type.toString());
						}
					}
				}
			}

			// save setting properties, if any
			LinkedHashMap<String, String> serverProperties = new LinkedHashMap<String, String>();
			LinkedHashMap<String, String> clientProperties = new LinkedHashMap<String, String>();
			
			String[] keys = moduleSetting.getSettingPropertyNames(EHdpPropertyType.server);
			for (String key : keys) {
				serverProperties.put(key, moduleSetting.getSettingPropertyValue(EHdpPropertyType.server, key));
			}

			keys = moduleSetting.getSettingPropertyNames(EHdpPropertyType.client);
			for (String key : keys) {
				clientProperties.put(key, moduleSetting.getSettingPropertyValue(EHdpPropertyType.client, key));
			}
			
			// The setting element is written only when at least one property exists. A false
			// serverPropertyOnly with no properties therefore reads back as true.
			if (serverProperties.size() > 0 || clientProperties.size() > 0) {
				Element settingElement = XmlUtil.createChildElement(
								doc, moduleElement, "setting");
				// Only false is written, since parse defaults to true.
				if (!moduleSetting.isServerPropertyOnly()) {
					XmlUtil.createTextChildElement(doc, settingElement, "serverProperty", "false");
				}
				writeProperties(doc, settingElement, serverProperties, clientProperties);
			}

			// sub settings
			IHdpRuntimeSubSetting[] subSettings = moduleSetting.getSubSettings();
			// Each subsetting is written like the module setting: name, optional desc, a
			// serverProperty element only when false, then its properties.
			if (subSettings.length > 0) {
				Element subSettingListElement = XmlUtil.createChildElement(
						doc, moduleElement, "subsetting");
				for (IHdpRuntimeSubSetting subSetting : subSettings) {
					Element subSettingElement = XmlUtil.createChildElement(
							doc, subSettingListElement, "setting");
					XmlUtil.createTextChildElement(doc, subSettingElement, "name", subSetting.getName());
					if (subSetting.getDescription() != null) {
						XmlUtil.createTextChildElement(doc, subSettingElement, "desc", subSetting.getDescription());
					}
					if (!subSetting.isServerPropertyOnly()) {
						XmlUtil.createTextChildElement(doc, subSettingElement, "serverProperty", "false");
					}
					
					LinkedHashMap<String, String> subServerProperties = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> subClientProperties = new LinkedHashMap<String, String>();
					
					// Server and client values are gathered into new maps so writeProperties can
					// consume them.
					keys = subSetting.getPropertyNames(EHdpPropertyType.server);
					for (String key : keys) {
						subServerProperties.put(key, subSetting.getPropertyValue(EHdpPropertyType.server, key));
					}

					keys = subSetting.getPropertyNames(EHdpPropertyType.client);
					for (String key : keys) {
						subClientProperties.put(key, subSetting.getPropertyValue(EHdpPropertyType.client, key));
					}

					writeProperties(doc, subSettingElement, subServerProperties, subClientProperties);
				}
			}

			// Info items are written only when there are any; parse accepts a missing info
			// element.
			IHdpRuntimeInfoItem[] infoItems = moduleSetting.getRuntimeInfoItems();
			if (infoItems.length > 0) {
				Element infoListElement = XmlUtil.createChildElement(doc, moduleElement, "info");
				for (IHdpRuntimeInfoItem item : infoItems) {
					Element itemElement = XmlUtil.createChildElement(
							doc, infoListElement, "item");
					// The subSetting and service elements are written only when set, and parse
					// reads them back as null when absent.
					if (item.getSubSetting() != null)
						XmlUtil.createTextChildElement(doc, itemElement, "subSetting", item.getSubSetting());
					if (item.getServiceName() != null)
						XmlUtil.createTextChildElement(doc, itemElement, "service", item.getServiceName());
					XmlUtil.createTextChildElement(doc, itemElement, "name", item.getItemName());
					XmlUtil.createTextChildElement(doc, itemElement, "description", item.getItemDescription());
					XmlUtil.createTextChildElement(doc, itemElement, "value", item.getItemValue());
					if (item.getItemType() != null) {
						XmlUtil.createTextChildElement(doc, itemElement, 
								"type", item.getItemType().toString());
					}
					
					// The element name "option" matches the one parse reads.
					if (item.isOptional()) {
						XmlUtil.createTextChildElement(doc, itemElement, "option", Boolean.toString(item.isOptional()));
					}
				}
			}
		}
				
		// When the location is null, new File(null, name) resolves "settings.xml" as a relative
		// path.
		File location = configuration.getRuntimeLocationDirectory();
		File file = new File(location, settingsFileName);
		XmlUtil.save(file, doc);
	}
	
	/**
	 * Writes properties with equal server and client values without a type,
	 * the remaining ones typed as server or client.
	 */
	private static void writeProperties(Document doc, Element parent,
			LinkedHashMap<String, String> serverProperties, LinkedHashMap<String, String> clientProperties) {
		// Collects keys whose server value is non-null and equal to the client value. A key
		// missing from the client map gives a null cValue and is not collected.
		LinkedHashMap<String, String> bothProperties = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : serverProperties.entrySet()) {
			String key = entry.getKey();
			String sValue = entry.getValue();

			String cValue = clientProperties.get(key);
			if (sValue != null && sValue.equals(cValue))
				bothProperties.put(key, sValue);
		}

		// ---------------------------------------
		// both
		for (Map.Entry<String, String> entry : bothProperties.entrySet()) {
			// Written without a type, which parse expands back into both maps.
			Element childElement = XmlUtil.createChildElement(doc, parent, "property");
			XmlUtil.createTextChildElement(doc, childElement, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, childElement, "value", entry.getValue());
			
			// Removing these entries from the caller's maps leaves only one-sided or differing
			// values for the two loops below. For example, server {a=1,b=2} and client
			// {a=1,b=3,c=4} give untyped a=1, server b=2, client b=3 and client c=4.
			serverProperties.remove(entry.getKey());
			clientProperties.remove(entry.getKey());
		}

		// ---------------------------------------
		// server
		for (Map.Entry<String, String> entry : serverProperties.entrySet()) {
			// Server-only or differing values are typed "server", and parse places them only in
			// the server map.
			Element childElement = XmlUtil.createChildElement(doc, parent, "property");
			XmlUtil.createTextChildElement(doc, childElement, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, childElement, "value", entry.getValue());
			XmlUtil.createTextChildElement(doc, childElement, "type", "server");
		}

		// ---------------------------------------
		// client
		for (Map.Entry<String, String> entry : clientProperties.entrySet()) {
			// Client values are written last, after the untyped and server ones, each in insertion
			// order.
			Element childElement = XmlUtil.createChildElement(doc, parent, "property");
			XmlUtil.createTextChildElement(doc, childElement, "name", entry.getKey());
			XmlUtil.createTextChildElement(doc, childElement, "value", entry.getValue());
			XmlUtil.createTextChildElement(doc, childElement, "type", "client");
		}
	}	
	
	/**
	 * Reads the profiles into the given list and returns the default profile version.
	 */
	private static String parseProfiles(Element parent, List<HdpRuntimeProfile> profiles) {
		// A missing profiles element returns null and adds no profiles.
		Element profilesElement = (Element) XmlUtil.getNode(parent, "profiles");
		if (profilesElement == null)
			return null;

		// The default version is read as given, and no check is made that a profile with that
		// version exists.
		String defaultVersion = XmlUtil.getSubNodeValue(profilesElement, "defaultProfileVersion");

		Iterator<Element> i = XmlUtil.getNodeIterator(profilesElement, "profile");
		while (i.hasNext()) {
			Element profileElement = i.next();
			String version = XmlUtil.getSubNodeValue(profileElement, "version");				
			Element modulesElement = (Element) XmlUtil.getNode(profileElement, "modules");

			Iterator<Element> j = XmlUtil.getNodeIterator(modulesElement, "module");
			// A HashMap, so a repeated module name keeps its last version and module order is not
			// kept.
			Map<String, String> versions = new HashMap<String, String>();
			while (j.hasNext()) {
				Element moduleElement = j.next();										
				String name = XmlUtil.getSubNodeValue(moduleElement, "name");
				String moduleVersion = XmlUtil.getSubNodeValue(moduleElement, "version");
				
				// Pairs missing a name or a version are skipped.
				if (name != null && moduleVersion != null) {
					versions.put(name, moduleVersion);
				}
			}
			// The profile version may be null when the element is missing.
			profiles.add(new HdpRuntimeProfile(version, versions));
		}
		
		return defaultVersion;
	}
	
	/**
	 * Joins with commas, for example {"a","b","c"} gives "a,b,c". There is no escaping, so a name
	 * containing a comma splits into two on parse. names[0] is read unconditionally, so an empty
	 * array throws ArrayIndexOutOfBoundsException; each caller in save checks the length first.
	 */
	private static String join(String[] names) {
		StringBuilder builder = new StringBuilder(names[0]);
		for (int i = 1; i < names.length; i++) {
			builder.append(",").append(names[i]);
		}
		return builder.toString();
	}
}
