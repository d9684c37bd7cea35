/*
 * Immutable property setting pairing a name and value with its property type and sub-setting name,
 * all fixed once by the package-private constructor.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimePropertySetting;

/**
 * Class for setting property definition
 */
final class RuntimePropertySetting implements IHdpRuntimePropertySetting {

	private String name;
	private String value;
	private EHdpPropertyType type;
	private String subSetting;

	/**
	 * Stores the arguments without checks, so nulls are kept as given.
	 */
	RuntimePropertySetting(String name, String value, EHdpPropertyType type,
			String subSetting) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.subSetting = subSetting;
	}

	@Override
	final public String getName() {
		return name;
	}

	@Override
	final public String getValue() {
		return value;
	}

	@Override
	final public EHdpPropertyType getType() {
		return type;
	}

	@Override
	final public String getSubSetting() {
		return subSetting;
	}

}
