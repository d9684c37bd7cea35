/*
 * Tracks progress through a list of weighted items and reports it to an optional IHdpMonitor. The
 * first monitorLine call adds up the item weights into the total and begins the task. After that,
 * each output line that contains the awaited item's key reports the previous item's weight as
 * worked and moves the subtask to that item. monitorDone reports whatever remains of the total.
 * While execute runs a task on a worker thread, notifications are queued in monitorEvents and
 * passed to the monitor on the calling thread; at other times they go straight to the monitor. The
 * nested MonitorEvent class also holds static helpers that read and write the server configuration
 * XML: external cluster entries, databases, modules with component hosts, and server info items.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class ProgressMonitorAdapter implements IHdpProgressMonitor {

	private static final transient PluginLogger LOG = new PluginLogger(ProgressMonitorAdapter.class);
	
	/**
	 * One queued monitor notification. BeginTask uses both label and worked, SubTask uses only
	 * label, and Worked uses only worked.
	 */
	static class MonitorEvent {
	
		static enum EventType {
			
			BeginTask, SubTask, Worked;
		}
		
		EventType type;
		String label;
		int worked;
		
		/**
		 * Parses configFile and fills the caller's output collections. cacheComponents supplies
		 * the existing component working copies for each module name, and those objects get the
		 * hosts read from the file. Installed modules that the file does not mention are added
		 * disabled, with default settings. Modules in the file that are not installed, or have no
		 * installed version, are skipped.
		 */
		static void loadConfiguration(File configFile, IHdpRuntimeConfiguration configuration, Map<String, LinkedHashMap<String, IHdpServerComponentWorkingCopy>> cacheComponents, Map<String, String> externalCluster, List<IHdpDatabase> databases, List<ServerModuleWorkingCopyImpl> serverModules, List<IHdpServerInfoItem> serverInfoItems) throws IOException, SAXException,
				ParserConfigurationException {

			Map<String, IHdpRuntimeDeployConfiguration> deployConfigMap = new HashMap<String, IHdpRuntimeDeployConfiguration>();
			for (IHdpRuntimeDeployConfiguration deployConfig : configuration.getRuntimeDeployConfigurations()) {
				deployConfigMap.put(deployConfig.getRuntimeDeployNode().getHost(), deployConfig);
			}
			
			// load configuration from the file
			DocumentBuilder documentBuilder = XmlUtil.getDocumentBuilder();
			Document doc = documentBuilder.parse(new InputSource(new FileInputStream(configFile)));
			
			Element rootElement = doc.getDocumentElement();
			
			// external cluster
			Node nodeExternalCluster = XmlUtil.getNode(rootElement, "externalCluster");
			// The externalCluster element is optional. Each child element's tag name becomes a key
			// and its value the map value. Non-element children such as whitespace text are
			// skipped, and a repeated tag overwrites the earlier entry.
			if (nodeExternalCluster != null) {
				NodeList externalClusterNodeList = nodeExternalCluster.getChildNodes();
				for(int i = 0; i < externalClusterNodeList.getLength(); i++) {
					Node node = externalClusterNodeList.item(i);
					if (node instanceof Element) {
						Element element = (Element) node;
						String elementName = element.getTagName();
						String elementValue = XmlUtil.getNodeValue(element);
						if (elementName != null && elementValue != null)
							externalCluster.put(elementName, elementValue);
					}
				}
			}

			// databases
			Element databasesElement = (Element) XmlUtil.getNode(rootElement, "databases");
			if (databasesElement != null) {
				Iterator<Element> iterDatabase = XmlUtil.getNodeIterator(databasesElement, "database");
				while (iterDatabase.hasNext()) {
					Element databaseElement = iterDatabase.next();
	
					String name = XmlUtil.getSubNodeValue(databaseElement, "name");
					String driver = XmlUtil.getSubNodeValue(databaseElement, "driver");
					String url = XmlUtil.getSubNodeValue(databaseElement, "url");
					String user = XmlUtil.getSubNodeValue(databaseElement, "user");
					String password = XmlUtil.getSubNodeValue(databaseElement, "password");
					
					databases.add(new DatabaseInfo(name, driver, url, user, password));
				}
			}

			// module
			HashMap<String, IHdpRuntimeModule> installedModules = new HashMap<String, IHdpRuntimeModule>();
			// Entries are removed from this map as the file's modules match them. Afterwards it
			// holds only the installed modules the file never named. A module named twice in the
			// file finds nothing the second time and is skipped.
			for (IHdpRuntimeModule runtimeModule : configuration.getRuntimeInstalledModules()) {
				installedModules.put(runtimeModule.getName(), runtimeModule);
			}
			
			Element modulesElement = (Element) XmlUtil.getNode(rootElement, "modules");
			if (modulesElement != null) {
				Iterator<Element> iterModules = XmlUtil.getNodeIterator(modulesElement, "module");
				while (iterModules.hasNext()) {
					Element moduleElement = iterModules.next();

					String name = XmlUtil.getSubNodeValue(moduleElement, "name");
					String enable = XmlUtil.getSubNodeValue(moduleElement, "enable");
					String version = XmlUtil.getSubNodeValue(moduleElement, "version");
					IHdpRuntimeModule runtimeModule = installedModules.remove(name);
					if (runtimeModule == null || runtimeModule.getInstalledVersion() == null)
						continue;

					// The module setting is built from the runtime module's setting together with
					// the module element.
					ServerSetting moduleSetting = ServerSettingXml.load(runtimeModule.getModuleSetting(), moduleElement);
					
					// The module is given the same cached component objects, in the map's
					// iteration order. A module with no cache entry gets an empty array.
					Map<String, IHdpServerComponentWorkingCopy> mapComponents = cacheComponents.get(name);
					ServerComponentWorkingCopyImpl[] serverComponents = null;
					if (mapComponents != null)
						serverComponents = mapComponents.values().toArray(new ServerComponentWorkingCopyImpl[mapComponents.size()]);
					else
						serverComponents = new ServerComponentWorkingCopyImpl[0];

					// The comparison is exact and case-sensitive, so only the text "true" enables
					// the module; a missing or "TRUE" value gives false.
					ServerModuleWorkingCopyImpl module = new ServerModuleWorkingCopyImpl(runtimeModule, "true".equals(enable), moduleSetting, serverComponents);
					
					Element componentsElement = (Element) XmlUtil.getNode(moduleElement, "components");
					if (componentsElement != null) {
						Iterator<Element> iterComponent = XmlUtil.getNodeIterator(componentsElement, "component");
						while (iterComponent.hasNext()) {
							Element componentElement = iterComponent.next();
							String componentName = XmlUtil.getSubNodeValue(componentElement, "name");
							// A component without a name is looked up under the empty key.
							// saveConfiguration writes a name only for service components, so
							// other components come back under "".
							if (componentName == null)
								componentName = "";
							
							// toArray holds the same references as the map, so the hosts put here
							// also appear in the module created above.
							IHdpServerComponentWorkingCopy component = mapComponents.get(componentName);
							
							Element hostsElement = (Element) XmlUtil.getNode(componentElement, "hosts");
							if (hostsElement != null) {
								Iterator<Element> iterHost = XmlUtil.getNodeIterator(hostsElement, "host");
								while (iterHost.hasNext()) {
									Element hostElement = iterHost.next();
									String hostname = XmlUtil.getSubNodeValue(hostElement, "hostname");
									// numOfServers must be integer text. Otherwise parseInt throws
									// NumberFormatException and the whole load stops.
									int numOfServers = Integer.parseInt(XmlUtil.getSubNodeValue(hostElement, "numOfServers"));
									component.putHost(null,hostname, numOfServers);
									// Every host of the component records the module's version
									// from the file.
									component.setInstalledVersion(hostname, version);
								}
							}
						}
					}
					serverModules.add(module);
				}
			}
			
			// These are the installed modules missing from the file.
			for (IHdpRuntimeModule runtimeModule : installedModules.values()) {
				if (runtimeModule.getInstalledVersion() == null)
					continue;

				ServerSetting moduleSetting = new ServerSetting(runtimeModule.getModuleSetting());
				
				Map<String, IHdpServerComponentWorkingCopy> mapComponents = cacheComponents.get(runtimeModule.getName());
				ServerComponentWorkingCopyImpl[] serverComponents = null;
				if (mapComponents != null)
					serverComponents = mapComponents.values().toArray(new ServerComponentWorkingCopyImpl[mapComponents.size()]);
				else
					serverComponents = new ServerComponentWorkingCopyImpl[0];
				
				// They are added disabled, with a fresh ServerSetting built from the runtime
				// module's setting.
				ServerModuleWorkingCopyImpl module = new ServerModuleWorkingCopyImpl(runtimeModule, false,moduleSetting, serverComponents);
				serverModules.add(module);
			}

			// server info items
			Element serverInfoItemsElement = (Element) XmlUtil.getNode(rootElement, "server_info");
			Iterator<Element> iterServerInfoItem = XmlUtil.getNodeIterator(serverInfoItemsElement, "item");
			while (iterServerInfoItem.hasNext()) {
				Element serverInfoItemElement = iterServerInfoItem.next();

				String itemName = XmlUtil.getSubNodeValue(serverInfoItemElement, "itemName");
				String moduleName = XmlUtil.getSubNodeValue(serverInfoItemElement, "moduleName");
				String serviceName = XmlUtil.getSubNodeValue(serverInfoItemElement, "serviceName");
				String itemDescription = XmlUtil.getSubNodeValue(serverInfoItemElement, "itemDesc");
				String itemValue = XmlUtil.getSubNodeValue(serverInfoItemElement, "itemValue");

				serverInfoItems.add(new ServerInfoItem(itemName, moduleName, serviceName, itemDescription, itemValue));
			}
		} 
		
		/**
		 * Writes the structure that loadConfiguration reads into a new document, then saves it to
		 * configFile.
		 */
		static void saveConfiguration(File configFile, Map<String, String> externalCluster, IHdpDatabase[] databases,
				ServerModuleWorkingCopyImpl[] modules, IHdpServerInfoItem[] serverInfoItems) throws IOException,
				TransformerException, ParserConfigurationException {

			Document doc = XmlUtil.getDocumentBuilder().newDocument();

			Element serverElement = XmlUtil.createChildElement(doc, doc, "server");

			// externalCluster is left out when the map is empty, and a later load then leaves the
			// caller's map untouched.
			if (externalCluster.size() > 0) {
				Element elmExternalCluster = XmlUtil.createChildElement(doc, serverElement, 0, "externalCluster");
				for (String key : externalCluster.keySet()) {
					XmlUtil.createTextChildElement(doc, elmExternalCluster, key, externalCluster.get(key));
				}
			}

			// The databases and modules elements are always written, even for empty arrays.
			Element elmDatabases = XmlUtil.createChildElement(doc, serverElement, 0, "databases");
			for (IHdpDatabase database : databases) {
				Element elmDatabase = XmlUtil.createChildElement(doc, elmDatabases, 0, "database");
				XmlUtil.createTextChildElement(doc, elmDatabase, "name", database.getName());
				XmlUtil.createTextChildElement(doc, elmDatabase, "driver", database.getDriver());
				XmlUtil.createTextChildElement(doc, elmDatabase, "url", database.getURL());
				XmlUtil.createTextChildElement(doc, elmDatabase, "user", database.getUser());
				XmlUtil.createTextChildElement(doc, elmDatabase, "password", database.getPassword());
			}

			Element elmModules = XmlUtil.createChildElement(doc, serverElement, 0, "modules");
			for (IHdpServerModule module : modules) {
				Element elmModule = XmlUtil.createChildElement(doc, elmModules, 0, "module");
				XmlUtil.createTextChildElement(doc, elmModule, "name", module.getRuntimeModule().getName());
				XmlUtil.createTextChildElement(doc, elmModule, "enable", Boolean.toString(module.isEnable()));
				XmlUtil.createTextChildElement(doc, elmModule, "version", module.getRuntimeModule().getInstalledVersion());

				IHdpServerComponent[] moduleComponents = module.getServerComponents();
				if (moduleComponents.length > 0) {
					Element elmComponents = XmlUtil.createChildElement(doc, elmModule, 0, "components");

					for (IHdpServerComponent moduleComponent : moduleComponents) {
						String[] serverHosts = moduleComponent.getServerHosts();
						// Components without hosts are not written. After a reload they keep only
						// their cached state.
						if (serverHosts.length == 0)
							continue;

						Element elmComponent = XmlUtil.createChildElement(doc, elmComponents, 0,
								"component");
						
						// Only service components get a name element; the others are read back
						// under the empty key.
						if (moduleComponent.isService())
							XmlUtil.createTextChildElement(doc, elmComponent, "name", moduleComponent.getRuntimeService().getServiceName());

						Element elmHosts = XmlUtil.createChildElement(doc, elmComponent, 0, "hosts");

						for (String serverHost : serverHosts) {
							Element elmHost = XmlUtil.createChildElement(doc, elmHosts, 0, "host");
							
							XmlUtil.createTextChildElement(doc, elmHost, "hostname", serverHost);
							XmlUtil.createTextChildElement(doc, elmHost, "numOfServers", Integer.toString(moduleComponent.getNumOfServers(serverHost)));
						}
					}
				}

				// The module's settings go after its components. A module setting that is not a
				// ServerSetting fails this cast.
				ServerSettingXml.save((ServerSetting)module.getModuleSetting(), doc,elmModule);
			}
			
			// Server info item
			Element elmServerInfoItems = XmlUtil.createChildElement(doc, serverElement, "server_info");
			for (IHdpServerInfoItem serverInfoItem : serverInfoItems) {
				Element elmServerInfoItem = XmlUtil.createChildElement(doc, elmServerInfoItems, "item");
				XmlUtil.createTextChildElement(doc, elmServerInfoItem, "itemName", serverInfoItem.getItemName());
				XmlUtil.createTextChildElement(doc, elmServerInfoItem, "moduleName", serverInfoItem.getModuleName());
				// serviceName is left out when null, while the other item fields are always
				// written.
				if (serverInfoItem.getServiceName() != null) 
					XmlUtil.createTextChildElement(doc, elmServerInfoItem, "serviceName", serverInfoItem.getServiceName());
				XmlUtil.createTextChildElement(doc, elmServerInfoItem, "itemDesc", serverInfoItem.getItemDescription());
				XmlUtil.createTextChildElement(doc, elmServerInfoItem, "itemValue", serverInfoItem.getItemValue());
			}
			XmlUtil.save(configFile, doc);
		}

	}
	
	/**
	 * Runs the task on its own thread and keeps any Throwable instead of letting it escape. On
	 * exit it notifies monitorEvents so that execute wakes up at once rather than waiting out its
	 * timeout.
	 */
	static final class RunnableThread extends Thread {
		
		private Runnable task;
		private ArrayList<MonitorEvent> monitorEvents;
		private boolean running = true;
		private volatile Throwable error;
		
		RunnableThread(Runnable task, ArrayList<MonitorEvent> monitorEvents) {
			super();
			this.task = task;
			this.monitorEvents = monitorEvents;
		}
		
		final boolean isRunning() {
			
			return running;
		}
		
		@Override
		public final void run() {
			
			try {
				task.run();
			} catch (Throwable t) {
				error = t;
			} finally {
				// running is cleared in finally, so the execute loop ends even when the task
				// fails.
				running = false;
				
				synchronized (monitorEvents) {
					monitorEvents.notify();
				}
			}

		}

	}
	
	private IHdpMonitor hdpMonitor;
	private String taskName;
	/**
	 * This is the sum of all item weights. It is computed once, on the first monitorLine, so only
	 * items added before then count.
	 */
	private int totalWork;
	/**
	 * Weight of the item whose subtask is being shown. It is reported as worked when the next key
	 * line arrives.
	 */
	private int itemWorked;
	/**
	 * Total already reported as worked. monitorDone uses it to post the rest.
	 */
	private int workedSoFar;
	/**
	 * -1 means the task has not started. Otherwise it is the index of the item whose key is
	 * awaited.
	 */
	private int currentIndex = -1;
	private String subTask;
	/**
	 * Item whose key is awaited. It is null once every item has been passed or when there are no
	 * items.
	 */
	private IHdpProgressMonitorItem currentItem;
	private ArrayList<IHdpProgressMonitorItem> items = new ArrayList<IHdpProgressMonitorItem>();
	/**
	 * Position of the placeholder added by setReplaceItem, or -1 when no replacement is pending.
	 */
	private int replaceIndex = -1;
	/**
	 * Text of the first line that starts with "[ERROR]", without that prefix.
	 */
	private String firstError;
	
	/**
	 * Non-null only during execute. It serves both as the event queue and as the lock and wait
	 * object shared with the worker thread.
	 */
	private ArrayList<MonitorEvent> monitorEvents;
	
	ProgressMonitorAdapter(IHdpMonitor hdpMonitor, String taskName) {

		this.hdpMonitor = hdpMonitor;
		this.taskName = taskName;
		LOG.log(HdpLogger.FINEST, "CONSTRUCT", "monitor :" + (hdpMonitor != null));
	}
	
	@Override
	public void addItem(IHdpProgressMonitorItem item) {

		LOG.log(HdpLogger.FINEST, "addItem", "item key: " + item.getKey() + ", label: " + item.getLabel() + ", worked: " + item.getWorked());
		items.add(item);
	}

	@Override
	public void setReplaceItem(IHdpProgressMonitorItem item) {
		
		// The list size before adding is the placeholder's position. Only the most recent call is
		// remembered.
		replaceIndex = items.size();
		items.add(item);
	}
	
	/**
	 * Replaces the placeholder with the given items, which share its weight in proportion to their
	 * own. For example, a placeholder of 30 with replacements weighing 1 and 2 gives an
	 * itemTotalWork of 3 and new weights of 1*30/3=10 and 2*30/3=20. Integer division truncates,
	 * so three items of weight 1 sharing 10 get 3 each, 9 in all.
	 */
	@Override
	public void replaceItems(IHdpProgressMonitorItem[] replaceItems) {

		if (replaceIndex == -1) {
			LOG.log(HdpLogger.SEVERE, "replaceItems", "replace item is null");
			return;
		}
		
		IHdpProgressMonitorItem replaceItem = items.get(replaceIndex);
		int replaceItemWorked = replaceItem.getWorked();
		LOG.log(HdpLogger.FINEST, "replaceItems", "replaceItemIndex: " + replaceIndex + " key: " + replaceItem.getKey() 
				+ ", worked: " + replaceItemWorked + ", IHdpProgressMonitor: " + replaceItems.length);
		
		items.remove(replaceIndex);
		
		int itemTotalWork = 0;
		
		for (IHdpProgressMonitorItem item : replaceItems) {
			itemTotalWork += item.getWorked();
		}
		
		// Inserting in reverse at the same index leaves the replacements in their given order.
		for (int i = replaceItems.length - 1; i >= 0; i--) {
			IHdpProgressMonitorItem item = replaceItems[i];
			// Multiplying before dividing keeps the scaled weight from truncating to zero too
			// early.
			ProgressMonitorItem pmi = new ProgressMonitorItem(item.getKey(), item.getLabel(), item.getWorked() * replaceItemWorked / itemTotalWork);
			
			items.add(replaceIndex, pmi);
		}
		
		LOG.log(HdpLogger.FINEST, "replaceItems", "item list, itemTotalWork: " + totalWork);
		for (IHdpProgressMonitorItem item : items) {
			LOG.log(HdpLogger.FINEST, "replaceItems", "item: " + item.getKey() + ", worked: " + item.getWorked());
		}
		
		String currentKey = null;
		
		if (currentItem != null) {
			currentKey = currentItem.getKey();
			// If the awaited item was the placeholder, key matching moves to the first replacement
			// at that index.
			if (currentIndex == replaceIndex)
				currentItem = items.get(currentIndex);
		}
		
		// The pending replacement is cleared, so a second call without setReplaceItem logs an
		// error and changes nothing.
		replaceIndex = -1;

		LOG.log(HdpLogger.FINEST, "replaceItems", "current index: " + currentIndex + ", key: " + currentKey);
	}
	
	@Override
	public String getWorkingSubTask() {
		
		return subTask;
	}
	
	@Override
	public String getFirstError() {

		return firstError;
	}
	
	/**
	 * Traced with items A(10), B(20) and C(5). The first call sets totalWork to 35, shows subtask
	 * A, sets itemWorked to 10 and waits for B. A line containing B's key posts 10 worked and
	 * shows B. A line with C's key posts 20 worked and shows C, and currentItem becomes null.
	 * monitorDone then posts the remaining 35-30=5.
	 */
	@Override
	public void monitorLine(String line) throws HdpException {

		// Cancellation is checked before any work, and it surfaces as an HdpException carrying the
		// cancel status.
		if (isCanceled()) {
			LOG.log(HdpLogger.FINEST, "monitorWorked", "Monitor cancel");
			throw new HdpException(HdpStatus.CANCEL_STATUS);
		}
		
		if (currentIndex == -1) {
			for (IHdpProgressMonitorItem item : items) {
				totalWork += item.getWorked();
			}

			postBeginTask(taskName, totalWork);
			currentIndex = 0;
			
			if (items.size() > 0) {
				currentItem = items.get(currentIndex); 
				subTask = currentItem.getLabel();
				postSubTask(subTask);
				itemWorked = currentItem.getWorked();
				currentIndex++;
				if (currentIndex < items.size())
					currentItem = items.get(currentIndex);
				else
					currentItem = null;
			}
		}

		// A null line only triggers the start of the task.
		if (line == null)
			return;
		
		if (firstError == null)  {
			if (line.startsWith("[ERROR]")) {
				// The seven-character "[ERROR]" prefix is dropped, so "[ERROR] disk full" gives
				// "disk full".
				firstError = line.substring(7).trim();
			}
		}
		
		// Error detection runs before this check, so lines without the awaited key can still set
		// firstError.
		if (currentItem != null && !line.contains(currentItem.getKey()))
			return;

		// Items with zero weight post no worked event.
		if (itemWorked > 0) {
			workedSoFar += itemWorked;
			postWorked(itemWorked);
		}
	
		if (currentItem != null) {
			subTask = currentItem.getLabel();
			postSubTask(subTask);
			itemWorked = currentItem.getWorked();
		}
		
		currentIndex++;
		if (currentIndex >= items.size()) {
			currentItem = null;
			return;
		}
		
		currentItem = items.get(currentIndex);
		
		LOG.log(HdpLogger.FINEST, "monitorLine", "current: " + currentItem.getKey());
	}

	/**
	 * Clears the awaited item. If the monitor was canceled, nothing is posted. Otherwise it clears
	 * the subtask and posts the remaining work. If monitorLine never ran, totalWork is 0 and no
	 * worked event is sent.
	 */
	@Override
	public void monitorDone() {

		currentItem = null;
		if (isCanceled()) {
			return;
		}
				
		postSubTask(null);
		int worked = totalWork - workedSoFar;
		if (worked > 0)
			postWorked(worked);
	}

	@Override
	public void execute(Runnable task) throws Exception {
		
		try {
			// The queue is set before the thread starts, so every post from the task is queued and
			// none is made directly.
			monitorEvents = new ArrayList<MonitorEvent>();
			
			RunnableThread executeThread = new RunnableThread(task, monitorEvents);
			executeThread.start();

			while (executeThread.isRunning()) {
				synchronized (monitorEvents) {
					// Each wait lasts at most 10 seconds, and a post or the end of the thread cuts
					// it short. Events are handled in posting order on this thread while it holds
					// the lock, so posts from the worker block until the queue is drained.
					monitorEvents.wait(10000);
					
					int eventCount = monitorEvents.size();
					if (eventCount > 0) {
						for( MonitorEvent monitorEvent : monitorEvents) {
							if (monitorEvent.type == MonitorEvent.EventType.BeginTask)
								doBeginTask(monitorEvent.label, monitorEvent.worked);
							else if (monitorEvent.type == MonitorEvent.EventType.SubTask)
								doSubTask(monitorEvent.label);
							else if (monitorEvent.type == MonitorEvent.EventType.Worked)
								doWorked(monitorEvent.worked);
						}
						monitorEvents.clear();
					}
				}
			}
			// An Exception or Error thrown by the task is rethrown here, on the caller's thread.
			Throwable error = executeThread.error;
			if (error instanceof Exception)
				throw (Exception) error;
			if (error instanceof Error)
				throw (Error) error;
		} finally {
			// Resetting the queue makes later post calls go straight to the monitor again.
			monitorEvents = null;
		}
	}
	
	private boolean isCanceled() {

		// Without a monitor, the task can never be canceled.
		return (hdpMonitor != null ? this.hdpMonitor.isCanceled() : false);
	}
	
	/**
	 * Outside execute, the event goes straight to the monitor. Inside execute, it is queued and
	 * notify wakes the loop waiting in execute. postSubTask and postWorked follow the same
	 * pattern.
	 */
	private void postBeginTask(String label, int worked) {
		
		if (this.monitorEvents == null) {
			doBeginTask(label, worked);
			return;
		}
		
		MonitorEvent event = new MonitorEvent();
	
		event.type = MonitorEvent.EventType.BeginTask;
			event.label = label;
			event.worked = worked;
		
		synchronized (monitorEvents) {
			monitorEvents.add(event);
			monitorEvents.notify();
		}
	}
	
	private void postSubTask(String label) {
		if (this.monitorEvents == null) {
			doSubTask(label);
			return;
		}
		
		MonitorEvent event = new MonitorEvent();

		event.type = MonitorEvent.EventType.SubTask;
		event.label = label;
	
		synchronized (monitorEvents) {
			monitorEvents.add(event);
			monitorEvents.notify();
		}
	}
	
	private void postWorked(int worked) {
		
		if (this.monitorEvents == null) {
			doWorked(worked);
			return;
		}

		MonitorEvent event = new MonitorEvent();

		event.type = MonitorEvent.EventType.Worked;
		event.worked = worked;
	
		synchronized (monitorEvents) {
			monitorEvents.add(event);
			monitorEvents.notify();
		}
	}
	
	private void doBeginTask(String label, int worked) {
		// Each notification is logged even when there is no monitor. Progress tracking still works
		// without one.
		LOG.log(HdpLogger.WARNING, "doMonitorBeginTask", label + " " + worked);
		if (this.hdpMonitor != null)
			this.hdpMonitor.beginTask(label, worked);		
	}
	
	private void doSubTask(String label) {
		LOG.log(HdpLogger.WARNING, "doMonitorSubTask", label);
		if (this.hdpMonitor != null)
			this.hdpMonitor.subTask(label);		
	}
	
	private void doWorked(int worked) {
		LOG.log(HdpLogger.WARNING, "doMonitorWorked", String.valueOf(worked));
		if (this.hdpMonitor != null)
			this.hdpMonitor.worked(worked);		
	}

	@Override
	public IHdpMonitor getHdpMonitor() {
		return this.hdpMonitor;
	}

}
