/*
 * Describes a named sub-setting with its own server and client property groups. It follows the
 * same pattern as RuntimeSettingImpl: name arrays are kept by reference, value maps are copied
 * into new Hashtables, and lookups are routed by EHdpPropertyType.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;

import java.util.Hashtable;
import java.util.Map;

final class RuntimeSubSettingImpl implements IHdpRuntimeSubSetting {
	
	private String name;
	
	private String description;
	
	private boolean serverPropertyOnly;
	
	private String[] serverPropertyNames;
	
	private Hashtable<String,String> serverPropertyValues;
	
	private String[] clientPropertyNames;
	
	private Hashtable<String,String> clientPropertyValues;

	/**
	 * Both maps must be non-null, since Hashtable.putAll throws NullPointerException on a null map
	 * or on null keys or values. The name arrays may be null.
	 */
	RuntimeSubSettingImpl(final String name, final String description, 
			boolean serverPropertyOnly, final String[] serverPropertyNames, 
			final Map<String,String> serverPropertyValues, 
			final String[] clientPropertyNames, final Map<String,String> clientPropertyValues ) {
		this.name=name;
		this.description=description;
		this.serverPropertyOnly=serverPropertyOnly;
		this.serverPropertyNames=serverPropertyNames;
		this.serverPropertyValues=new Hashtable<String, String>();
		this.serverPropertyValues.putAll(serverPropertyValues);
		this.clientPropertyNames=clientPropertyNames;
		this.clientPropertyValues=new Hashtable<String, String>();
		this.clientPropertyValues.putAll(clientPropertyValues);
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final boolean isServerPropertyOnly() {
		return serverPropertyOnly;
	}

	/**
	 * Only server and client are handled; any other value, null included, throws RuntimeException.
	 */
	public final String[] getPropertyNames(EHdpPropertyType propertyType) {
		if (propertyType==EHdpPropertyType.server)
			return serverPropertyNames;
		else if (propertyType==EHdpPropertyType.client)
			return clientPropertyNames;
		else
			throw new RuntimeException("EHdpPropertyType is not valid");
	}

	public final String getPropertyValue(EHdpPropertyType propertyType,
			String key) {
		// An unknown key gives null, while a null key throws NullPointerException from Hashtable.
		if (propertyType==EHdpPropertyType.server)
			return serverPropertyValues.get(key);
		else if (propertyType==EHdpPropertyType.client)
			return clientPropertyValues.get(key);
		else
			throw new RuntimeException("EHdpPropertyType is not valid");
	}
}
