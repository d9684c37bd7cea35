/*
 * Reads and writes a runtime configuration XML document with three sections: name/value
 * properties, modules with their stored versions, and deploys that each describe a host, optional
 * remote settings with a JDK list, a node type and per-module deploy types. loadConfiguration
 * parses a stream and returns the properties as a map. Along the way it applies stored versions to
 * the caller's modules, registers them on the config for the chosen install type, and only then
 * builds deploy configurations whose modules are matched by name. saveConfiguration writes the
 * same structure from working copies to a file. loadPropertyConfigurations turns a flat list of
 * property elements into per-name property configurations.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Load/save configuration files for runtime configuration. Access to fields is
 * package only.
 * 
 * XML files have following DTD:
 * 
 * <!ELEMENT runtime (properties, modules?, deploys?)> <!ELEMENT properties
 * (property*)> <!ELEMENT property (name,
 * value)> <!ELEMENT modules (module*)> <!ELEMENT module (name, version)>
 * <!ELEMENT deploys (deploy*)> <!ELEMENT deploy (deployHost, deployRemote?,
 * deployNodeType, deployModules?)> <!ELEMENT deployHost (host, jdkHome,
 * jdkVersion)> <!ELEMENT deployRemote (port, user, profileScript?,
 * serverDirectory, jdkInfos?)> <!ELEMENT deployModules (deployModule*)>
 * <!ELEMENT deployModule (name, deployType)> <!ELEMENT jdkInfos (jdkInfo*)>
 * <!ELEMENT jdkInfo (name, path, version)> <!ELEMENT name (#PCDATA)> <!ELEMENT
 * value (#PCDATA)> <!ELEMENT port (#PCDATA)> <!ELEMENT user (#PCDATA)>
 * <!ELEMENT host (#PCDATA)> <!ELEMENT jdkHome (#PCDATA)> <!ELEMENT jdkVersion
 * (#PCDATA)> <!ELEMENT version (#PCDATA)> <!ELEMENT serverDirectory (#PCDATA)>
 * <!ELEMENT profileScript (#PCDATA)> <!ELEMENT path (#PCDATA)>
 * <!ELEMENT deployType (#PCDATA)> <!ELEMENT deployNodeType (#PCDATA)>
 * 
 */

class RuntimeConfigIo {
	// log
	private final static transient PluginLogger logger = new PluginLogger(
			RuntimeConfigIo.class);

	/**
	 * Load configuration from stream
	 * 
	 * @param is
	 * @param config
	 * @param moduleList
	 * @param deployList
	 * @return map of Properties
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	static HashMap<String, String> loadConfiguration(InputStream is,
			RuntimeConfigurationImpl config,
			ArrayList<RuntimeModuleWorkingCopy> moduleList,
			ArrayList<DeployConfigurationWorkingCopy> deployList)
			throws IOException, SAXException, ParserConfigurationException {
		// The engine resolves the deploy node type codes and deploy type codes stored in the
		// deploys section back into objects.
		IHdpCommonEngine engine = config.getCommonEngine();
		// Returned to the caller. A property missing either its name or its value is skipped. If a
		// name repeats, the later value replaces the earlier one.
		HashMap<String, String> map = new HashMap<String, String>();
		// load node
		Document doc = XmlUtil.getDocumentBuilder().parse(new InputSource(is));
		Element propsElement = (Element) XmlUtil.getNode(
				doc.getDocumentElement(), "properties");
		Iterator<Element> iter = XmlUtil.getNodeIterator(propsElement,
				"property");
		while (iter.hasNext()) {
			Element element = iter.next();
			// get keys
			String key = XmlUtil.getSubNodeValue(element, "name");
			String value = XmlUtil.getSubNodeValue(element, "value");
			if (key == null || value == null) {
				continue;
			}
			map.put(key, value);
		}
		// module working version
		Element modulesElement = (Element) XmlUtil.getNode(
				doc.getDocumentElement(), "modules");
		// Maps module name to stored version. It is filled from the optional modules section and
		// also used later to set the installed version of each deploy module. If a name repeats,
		// the last entry wins.
		HashMap<String, String> storedVersions = new HashMap<String, String>();
		if (modulesElement != null) {
			iter = XmlUtil.getNodeIterator(modulesElement, "module");
			while (iter.hasNext()) {
				Element element = iter.next();
				// get keys
				String name = XmlUtil.getSubNodeValue(element, "name");
				String version = XmlUtil.getSubNodeValue(element, "version");
				if (name == null || version == null) {
					continue;
				}
				storedVersions.put(name, version);
			}
		}
		// update modules to correct version
		IHdpInstallType installType = null;
		// The install type is the first entry of config.getInstallTypes() whose name equals the
		// runtime_installType property. If the property is absent or matches no name, the config's
		// default install type is used instead.
		String strInstallType = map.get("runtime_installType");
		if (strInstallType != null) {
			logger.log(HdpLogger.FINEST, "loadConfiguration",
					"runtime_installType: " + strInstallType);
			for (IHdpInstallType type : config.getInstallTypes()) {
				if (strInstallType.equals(type.getName())) {
					installType = type;
					break;
				}
			}
		}
		if (installType == null) {
			logger.log(HdpLogger.FINEST, "loadConfiguration",
					"installType from default");
			installType = config.getDefaultInstallType();
		}
		// Only caller modules that have a stored version are kept. Their installed and working
		// versions are both set to that stored value, so they start out equal; modules with no
		// stored version are left out of the list passed on.
		ArrayList<RuntimeModuleWorkingCopy> modList = new ArrayList<RuntimeModuleWorkingCopy>();
		for (int i = 0; i < moduleList.size(); i++) {
			RuntimeModuleWorkingCopy wcmod = moduleList.get(i);
			String version = storedVersions.get(wcmod.getName());
			if (version != null) {
				wcmod.setInstalledVersion(version);
				wcmod.setWorkingVersion(version);
				modList.add(wcmod);
			}
		}
		// Runs before any deploy configuration is created below.
		config.loadModulesByInstallType(installType, modList);

		// deploy
		Element deploysElement = (Element) XmlUtil.getNode(
				doc.getDocumentElement(), "deploys");
		if (deploysElement != null) {
			iter = XmlUtil.getNodeIterator(deploysElement, "deploy");
			while (iter.hasNext()) {
				Element element = iter.next();
				// deployHost
				Element deployHostElement = (Element) XmlUtil.getNode(element,
						"deployHost");
				// A deploy without a deployHost element is skipped entirely and never reaches
				// deployList.
				if (deployHostElement == null) {
					logger.log(HdpLogger.WARNING, "loadConfiguration",
							"deployHostElement is null");
					continue;
				}
				String host = XmlUtil.getSubNodeValue(deployHostElement, "host");
				String jdkHome = XmlUtil.getSubNodeValue(deployHostElement,
						"jdkHome");
				String jdkVersion = XmlUtil.getSubNodeValue(deployHostElement,
						"jdkVersion");
				// Starts as a local node and is replaced by a remote working copy when a
				// deployRemote element is present.
				DeployNodeWorkingCopy nodeWc = new DeployNodeWorkingCopy();
				// remote node
				Element remoteNodeEle = (Element) XmlUtil.getNode(element,
						"deployRemote");
				if (remoteNodeEle != null) {
					String strPort = XmlUtil.getSubNodeValue(remoteNodeEle,
							"port");
					String user = XmlUtil.getSubNodeValue(remoteNodeEle, "user");
					String profileScript = XmlUtil.getSubNodeValue(
							remoteNodeEle, "profileScript");
					String serverDir = XmlUtil.getSubNodeValue(remoteNodeEle,
							"serverDirectory");
					// remote jdks
					Element jdkInfosEle = (Element) XmlUtil.getNode(
							remoteNodeEle, "jdkInfos");
					ArrayList<IHdpJDKInfo> jdkInfoList = new ArrayList<IHdpJDKInfo>();
					if (jdkInfosEle != null) {
						Iterator<Element> jdkIter = XmlUtil.getNodeIterator(
								jdkInfosEle, "jdkInfo");
						while (jdkIter.hasNext()) {
							Element jdkInfoElement = jdkIter.next();
							// get keys
							String name = XmlUtil.getSubNodeValue(jdkInfoElement,
									"name");
							String path = XmlUtil.getSubNodeValue(jdkInfoElement,
									"path");
							String version = XmlUtil.getSubNodeValue(jdkInfoElement,
									"version");
							// Each jdkInfo element yields an entry, even when its name, path or
							// version is missing (null).
							jdkInfoList.add(new JdkInfo(name, path, version));
						}
					}

					// A missing port falls back to 22. A non-numeric port makes Integer.parseInt
					// throw NumberFormatException, which is not caught here and ends the whole
					// load.
					if (strPort == null) {
						strPort = "22";
					}
					// The remote node is constructed with File.getName() of the runtime location
					// directory, that is, its last path segment.
					RemoteDeployNodeWorkingCopy remoteNodeWc = new RemoteDeployNodeWorkingCopy(
							config.getRuntimeLocationDirectory().getName());
					remoteNodeWc.setRemotePort(Integer.parseInt(strPort));
					remoteNodeWc.setRemoteUser(user);
					remoteNodeWc.setRemoteProfileScript(profileScript);
					remoteNodeWc.setRemoteServerDirectory(serverDir);
					remoteNodeWc
							.setRemoteServerJDKInfos(jdkInfoList
									.toArray(new IHdpJDKInfo[jdkInfoList.size()]));
					nodeWc = remoteNodeWc;
				}
				// These apply to both local and remote nodes. The installed and working JDK values
				// both come from the one stored path and version, so they start equal.
				nodeWc.setHost(host);
				nodeWc.setJDKInstalledPath(jdkHome);
				nodeWc.setJDKInstalledVersion(jdkVersion);
				nodeWc.setJDKWorkingPath(jdkHome);
				nodeWc.setJDKWorkingVersion(jdkVersion);

				// deploy node
				String strDeployNodeType = XmlUtil.getSubNodeValue(element,
						"deployNodeType");
				Element deployMouldesElement = (Element) XmlUtil.getNode(
						element, "deployModules");
				logger.log(HdpLogger.WARNING, "loadConfiguration",
						"strDeployNodeType: " + strDeployNodeType
								+ ", deployModulesElement: "
								+ (deployMouldesElement != null));
				// The stored code is whatever saveConfiguration wrote from
				// getDeployNodeType().getCode(). An unknown or missing code falls back to the
				// engine's default node type and logs a warning.
				IHdpDeployNodeType deployNodeType = engine
						.getDeployNodeType(strDeployNodeType);
				if (deployNodeType == null) {
					deployNodeType = engine.getDefaultDeployNodeType();
					logger.log(HdpLogger.WARNING, "loadConfiguration",
							"Fail to parse deploy node type: "
									+ strDeployNodeType);
				}

				// The config creates the deploy configuration for the local or remote case, and
				// the parsed node values are copied into its own node; nodeWc itself is not kept.
				DeployConfigurationWorkingCopy deployWc = config
						.newDeployConfiguration(nodeWc.isRemote());
				deployWc.getNode().copyFrom(nodeWc);

				deployWc.setDeployNodeType(deployNodeType);

				if (deployMouldesElement != null) {
					logger.log(HdpLogger.WARNING, "loadConfiguration",
							"deployModulesElement != null");
					Iterator<Element> iter1 = XmlUtil.getNodeIterator(
							deployMouldesElement, "deployModule");
					while (iter1.hasNext()) {
						Element deployModuleElement = iter1.next();
						String name = XmlUtil.getSubNodeValue(deployModuleElement, "name");
						String deployTypeName = XmlUtil.getSubNodeValue(
								deployModuleElement, "deployType");
						DeployModuleWorkingCopy deployModuleWc = null;
						// The loop has no break, so if several modules share the name, the last
						// match wins.
						for (DeployModuleWorkingCopy wc : deployWc.getModules()) {
							if (wc.getModuleName().equals(name)) {
								deployModuleWc = wc;
							}
						}
						// Deploy module names that match no module of this deploy configuration
						// are logged and ignored.
						if (deployModuleWc == null) {
							logger.log(HdpLogger.WARNING, "loadConfiguration",
									"Cannot find module: " + name);
						} else {
							IHdpDeployType deployType = null;
							// Both a missing deployType element and an exception from the engine
							// leave deployType null; the exception is only logged.
							try {
								if (deployTypeName != null) {
									deployType = engine
											.getDeployType(deployTypeName);
								}
							} catch (Exception e) {
								logger.log(HdpLogger.WARNING, "loadConfiguration",
										"Fail to parse deploy type: "
												+ deployTypeName + ", by name:"
												+ name);
							}

							// Installed and working deploy types start out the same, possibly
							// null. saveConfiguration skips modules whose installed deploy type is
							// null, so such a module is not written back on the next save.
							deployModuleWc.setWorkingDeployType(deployType);
							deployModuleWc.setInstalledDeployType(deployType);
							// The installed version is the module's stored version.
							deployModuleWc.setInstalledVersion(storedVersions.get(name));
							logger.log(HdpLogger.FINEST, "loadConfiguration",
									"add deploy module, name: " + name
											+ " deployType: " + deployTypeName);
						}
					}
				}
				// The deploy is added whether or not it had a deployModules section.
				deployList.add(deployWc);
			}
		}

		return map;
	}

	/**
	 * Save configuration to file
	 * 
	 * @param keyValueMap
	 * @param moduleList
	 * @param deploys
	 * @param file
	 * @throws IOException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 */
	static void saveConfiguration(Map<String, String> keyValueMap,
			RuntimeModuleWorkingCopy[] moduleList,
			IHdpRuntimeDeployConfigurationWorkingCopy[] deploys, File file)
			throws IOException, TransformerException,
			ParserConfigurationException {
		// runtime
		Document doc = XmlUtil.getDocumentBuilder().newDocument();
		// The properties, modules and deploys elements are always written, even when they have no
		// children.
		Element rootElement = XmlUtil.createChildElement(doc, doc, "runtime");
		// properties
		Element propsElement = XmlUtil.createChildElement(doc, rootElement,
				"properties");
		// One property element per map entry, written in the map's iteration order.
		Iterator<Map.Entry<String, String>> iter = keyValueMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();

			Element propElement = XmlUtil.createChildElement(doc,
					propsElement, "property");
			XmlUtil.createTextChildElement(doc, propElement, "name", key);
			XmlUtil.createTextChildElement(doc, propElement, "value", value);
		}

		// modules
		Element modulesElement = XmlUtil.createChildElement(doc, rootElement,
				"modules");
		for (int i = 0; i < moduleList.length; i++) {
			RuntimeModuleWorkingCopy mod = moduleList[i];
			String version = mod.getInstalledVersion();
			String name = mod.getName();
			// Modules without an installed version are not written. On the next load they get no
			// stored version and so are left out of the list passed to loadModulesByInstallType.
			if (version == null) {
				continue;
			}
			Element moduleElement = XmlUtil.createChildElement(doc,
					modulesElement, "module");
			XmlUtil.createTextChildElement(doc, moduleElement, "name", name);
			XmlUtil.createTextChildElement(doc, moduleElement, "version",
					version);
		}
		// deploys
		Element deploysElement = XmlUtil.createChildElement(doc, rootElement,
				"deploys");
		// Children are written in the order deployHost, optional deployRemote, deployNodeType,
		// then optional deployModules.
		for (int i = 0; i < deploys.length; i++) {
			IHdpRuntimeDeployConfigurationWorkingCopy deploy = deploys[i];
			Element deployElement = XmlUtil.createChildElement(doc,
					deploysElement, "deploy");
			IHdpRuntimeDeployNode node = deploy.getRuntimeDeployNode();
			// deployHost
			Element deployHostElement = XmlUtil.createChildElement(doc,
					deployElement, "deployHost");
			// Only the installed JDK path and version are saved; loading sets both the installed
			// and working values from them.
			XmlUtil.createTextChildElement(doc, deployHostElement, "host",
					node.getHost());
			XmlUtil.createTextChildElement(doc, deployHostElement, "jdkHome",
					node.getJDKInstalledPath());
			XmlUtil.createTextChildElement(doc, deployHostElement, "jdkVersion",
					node.getJDKInstalledVersion());
			// remote
			if (node.isRemote()) {
				// The cast relies on isRemote() returning true only for nodes that implement the
				// remote interface.
				IHdpRuntimeDeployRemoteNode remoteNode = (IHdpRuntimeDeployRemoteNode) node;
				Element remoteNodeElement = XmlUtil.createChildElement(doc,
						deployElement, "deployRemote");
				// The port is written as a decimal string, which loading reads back with
				// Integer.parseInt; a missing value reads back as 22.
				XmlUtil.createTextChildElement(doc, remoteNodeElement, "port",
						Integer.toString(remoteNode.getRemotePort()));
				XmlUtil.createTextChildElement(doc, remoteNodeElement, "user",
						remoteNode.getRemoteUser());
				// profileScript is written only when non-null; on load its absence gives null
				// again.
				if (remoteNode.getRemoteProfileScript() != null) {
					XmlUtil.createTextChildElement(doc, remoteNodeElement,
							"profileScript",
							remoteNode.getRemoteProfileScript());
				}
				XmlUtil.createTextChildElement(doc, remoteNodeElement,
						"serverDirectory",
						remoteNode.getRemoteServerDirectory());
				IHdpJDKInfo[] jdkinfos = remoteNode.getRemoteServerJDKInfos();
				// The jdkInfos element is left out when there are no JDK infos, and loading then
				// produces an empty array.
				if (jdkinfos != null && jdkinfos.length > 0) {
					Element jdkInfosElement = XmlUtil.createChildElement(doc,
							remoteNodeElement, "jdkInfos");
					for (IHdpJDKInfo info : jdkinfos) {
						Element element = XmlUtil.createChildElement(doc,
								jdkInfosElement, "jdkInfo");
						XmlUtil.createTextChildElement(doc, element, "name",
								info.getName());
						XmlUtil.createTextChildElement(doc, element, "path",
								info.getPath());
						XmlUtil.createTextChildElement(doc, element, "version",
								info.getVersion());
					}
				}
			}
			// deploy node type
			XmlUtil.createTextChildElement(doc, deployElement,
					"deployNodeType", deploy.getDeployNodeType().getCode());

			// deploy modules
			IHdpRuntimeDeployModule[] deployModules = deploy
					.getDeployMouldes();
			// If every module below is skipped, this still leaves an empty deployModules element,
			// which loading reads as no modules.
			if (deployModules.length > 0) {
				Element deployModulesElement = XmlUtil.createChildElement(doc,
						deployElement, "deployModules");
				for (IHdpRuntimeDeployModule module : deployModules) {
					IHdpDeployType deployType = module.getInstalledDeployType();
					// A module without an installed deploy type is not saved at all, so its name
					// is dropped too.
					if (deployType == null) {
						continue;
					}
					Element deployModuleElement = XmlUtil.createChildElement(
							doc, deployModulesElement, "deployModule");
					XmlUtil.createTextChildElement(doc, deployModuleElement,
							"name", module.getModuleName());
					XmlUtil.createTextChildElement(doc, deployModuleElement,
							"deployType", deployType.getCode());
				}

			}
		}
		// XmlUtil.save writes the built document to the target file.
		XmlUtil.save(file, doc);
	}

	/**
	 * Load configuration for install type and deploy types properties.
	 * 
	 * @param is
	 * @param isDefaultProperty
	 * @return map of properties
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	static Map<String, IHdpPropertyConfiguration> loadPropertyConfigurations(
			InputStream is, boolean isDefaultProperty) throws IOException,
			SAXException, ParserConfigurationException {
		// Keyed by property name. Only this method puts into it, so every value is a
		// PropertyConfigurationImpl.
		Map<String, IHdpPropertyConfiguration> map = new HashMap<String, IHdpPropertyConfiguration>();
		// load node
		Document doc = XmlUtil.getDocumentBuilder().parse(new InputSource(is));
		// Property elements are looked up directly under the document root, with no properties
		// wrapper as in loadConfiguration.
		Iterator<Element> iter = XmlUtil.getNodeIterator(
				doc.getDocumentElement(), "property");
		while (iter.hasNext()) {
			Element element = iter.next();
			String key = XmlUtil.getSubNodeValue(element, "name");
			String value = XmlUtil.getSubNodeValue(element, "value");
			String strDescription = XmlUtil.getSubNodeValue(element,
					"description");
			// Repeated names merge into one configuration. For example, a first element named a
			// with value 1 and a second element named a with only a description yield one entry
			// with value 1 and that description. A later value or description replaces an earlier
			// one.
			PropertyConfigurationImpl cf = (PropertyConfigurationImpl) map
					.get(key);
			if (cf == null) {
				cf = new PropertyConfigurationImpl(key);
				map.put(key, cf);
			}
			if (value != null) {
				// The flag decides whether the value is a default value or only an example value.
				// An element without a value leaves both unchanged.
				if (isDefaultProperty) {
					cf.setDefaultValue(value);
				} else {
					cf.setExampleValue(value);
				}
			}
			if (strDescription != null) {
				cf.setDescription(strDescription);
			}
		}
		return map;
	}
}
