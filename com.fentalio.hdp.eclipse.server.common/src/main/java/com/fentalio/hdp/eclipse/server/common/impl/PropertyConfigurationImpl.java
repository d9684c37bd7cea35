/*
 * Holds a property's name, which is fixed at construction, together with a default value, an
 * example value and a description. These three start as null and can be set only through the
 * package-private setters.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;

final class PropertyConfigurationImpl implements IHdpPropertyConfiguration {

	private String name; 
	private String defaultValue;
	private String exampleValue;
	private String description;
	
	/**
	 * The name is stored as given, null included, and no setter can change it later.
	 */
	public PropertyConfigurationImpl(String name) {
		
		this.name= name;
	}
	
	@Override
	public final String getName() {
		
		return name;
	}

	@Override
	public final String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public final String getExampleValue() {
		return exampleValue;
	}

	@Override
	public final String getDescription() {
		return description;
	}
	
	final void setExampleValue(String exampleValue) {
		this.exampleValue = exampleValue;
	}

	final void setDescription(String description) {
		this.description = description;
	}

	final void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
