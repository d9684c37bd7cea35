/*
 * Holds five strings that the constructor sets once and the getters return unchanged; nothing here
 * checks, copies or changes them, so null values pass straight through.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;

/**
 * One server info item of a module, as shown to the user and saved with the server configuration.
 */
final class ServerInfoItem implements IHdpServerInfoItem {

	private String itemName;
	private String moduleName;
	private String serviceName;
	private String itemDescription;
	private String itemValue;

	/**
	 * Arguments go in the order name, module, service, description, value, as in
	 * ("hadoop_yarn_rm", "hadoop", "yarn_resourcemanager", "RM", "h:8032"). Swapping two adjacent
	 * strings still compiles but mislabels the item.
	 */
	ServerInfoItem(String itemName, String moduleName, String serviceName,
			String itemDescription, String itemValue) {
		this.itemName = itemName;
		this.moduleName = moduleName;
		this.serviceName = serviceName;
		this.itemDescription = itemDescription;
		this.itemValue = itemValue;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String getItemDescription() {
		return itemDescription;
	}

	@Override
	public String getItemValue() {
		return itemValue;
	}
}
