/*
 * Immutable holder for one runtime information item: sub-setting, service name, item name,
 * description, value, property type and an optional flag, all fixed by the package-private
 * constructor and read through final getters.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;

final class RuntimeInfoItem implements IHdpRuntimeInfoItem {

	private String subSetting;
	private String serviceName;
	private String itemName;
	private String itemDescription;
	private String itemValue;
	private EHdpPropertyType itemType;
	private boolean optional;

	/**
	 * Stores every argument as given, with no checks, so any of the strings may be null.
	 */
	RuntimeInfoItem(String subSetting, String serviceName, String itemName,
			String itemDescription, String itemValue, EHdpPropertyType itemType,
			boolean optional) {
		this.subSetting = subSetting;
		this.serviceName = serviceName;
		this.itemName = itemName;
		this.itemDescription = itemDescription;
		this.itemValue = itemValue;
		this.itemType = itemType;
		this.optional = optional;
	}

	@Override
	final public String getSubSetting() {
		return subSetting;
	}

	@Override
	final public String getServiceName() {
		return serviceName;
	}

	@Override
	final public String getItemName() {
		return itemName;
	}

	@Override
	final public String getItemDescription() {
		return itemDescription;
	}

	@Override
	final public String getItemValue() {
		return itemValue;
	}

	@Override
	final public EHdpPropertyType getItemType() {
		return itemType;
	}

	@Override
	final public boolean isOptional() {
		return optional;
	}

}
