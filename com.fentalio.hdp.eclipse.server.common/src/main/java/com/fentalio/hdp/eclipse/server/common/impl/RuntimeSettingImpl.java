/*
 * Stores a runtime setting: its services, deploy fields, sub-settings and info items, plus a
 * server and a client property group. Each property group is a name array and a value table.
 * Arrays are kept and returned by reference, while the value maps are copied into new Hashtables.
 * hasSetting reports a flag computed once in the constructor.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

final class RuntimeSettingImpl implements IHdpRuntimeSetting {
	
	// if this setting have any properties or sub settings
	private boolean hasAnySetting;
	
	private RuntimeServiceData[] runtimeServices;
	
	private DeployField[] deployFields;
	
	private boolean serverPropertyOnly;
	
	private String[] serverPropertyNames;
	
	private Hashtable<String,String> serverPropertyValues;
	
	private String[] clientPropertyNames;
	
	private Hashtable<String,String> clientPropertyValues;
	
	private RuntimeSubSettingImpl[] subSettings;
	
	private RuntimeInfoItem[] runtimeInfoItems;

	/**
	 * Null arrays are accepted. Both maps must be non-null, because putAll throws
	 * NullPointerException on a null map or on null keys or values.
	 */
	RuntimeSettingImpl(RuntimeServiceData[] runtimeServices, final DeployField[] deployFields, 
			boolean serverPropertyOnly, final String[] serverPropertyNames, 
			final Map<String,String> serverPropertyValues, final String[] clientPropertyNames, 
			final Map<String,String> clientPropertyValues, final RuntimeSubSettingImpl[] subSettings,
			final RuntimeInfoItem[] runtimeInfoItems) {
		this.runtimeServices=runtimeServices;
		this.deployFields=deployFields;
		this.serverPropertyOnly=serverPropertyOnly;
		this.serverPropertyNames=serverPropertyNames;
		this.serverPropertyValues=new Hashtable<String, String>();
		this.serverPropertyValues.putAll(serverPropertyValues);
		this.clientPropertyNames=clientPropertyNames;
		this.clientPropertyValues=new Hashtable<String, String>();
		this.clientPropertyValues.putAll(clientPropertyValues);
		this.subSettings=subSettings;
		this.runtimeInfoItems=runtimeInfoItems;
		// The flag becomes true when any of deploy fields, server property names, client property
		// names or sub-settings is non-empty; services and info items do not count. For example,
		// one deploy field with everything else null gives true.
		if (deployFields!=null && deployFields.length>0)
			hasAnySetting=true;
		if (serverPropertyNames!=null && serverPropertyNames.length>0)
			hasAnySetting=true;
		if (clientPropertyNames!=null && clientPropertyNames.length>0)
			hasAnySetting=true;
		if (clientPropertyNames!=null && clientPropertyNames.length>0)
			hasAnySetting=true;
		if (subSettings!=null && subSettings.length>0)
			hasAnySetting=true;
	}

	public final boolean hasSetting() {
		return hasAnySetting;
	}

	public final IHdpRuntimeService[] getRuntimeServices() {
		return runtimeServices;
	}

	public final IHdpDeployField[] getDeployFields() {
		return deployFields;
	}

	public final IHdpDeployField[] getChangeableDeployFields() {
		ArrayList<IHdpDeployField> result=new ArrayList<IHdpDeployField>();
		// deployFields may be null, since the constructor
		// accepts null there.
		if (deployFields!=null)
		for (DeployField field:deployFields) {
			// Keeps the order of deployFields and returns an empty array, never null, when no
			// field is changeable.
			if (field.isChangeable())
				result.add(field);
		}
		return result.toArray(new IHdpDeployField[result.size()]);
	}

	public final boolean isServerPropertyOnly() {
		return serverPropertyOnly;
	}

	/**
	 * Only server and client are handled; any other value, null included, ends in the
	 * RuntimeException. The array returned is null if the constructor received null.
	 */
	public final String[] getSettingPropertyNames(EHdpPropertyType propertyType) {
		if (propertyType==EHdpPropertyType.server)
			return serverPropertyNames;
		else if (propertyType==EHdpPropertyType.client)
			return clientPropertyNames;
		else
			throw new RuntimeException("EHdpPropertyType is not valid");
	}

	public final String getSettingPropertyValue(EHdpPropertyType propertyType,
			String key) {
		// An unknown key gives null, while a null key makes Hashtable throw NullPointerException.
		if (propertyType==EHdpPropertyType.server)
			return serverPropertyValues.get(key);
		else if (propertyType==EHdpPropertyType.client)
			return clientPropertyValues.get(key);
		else
			throw new RuntimeException("EHdpPropertyType is not valid");
	}

	public final IHdpRuntimeSubSetting[] getSubSettings() {
		return subSettings;
	}

	public final IHdpRuntimeInfoItem[] getRuntimeInfoItems() {
		return runtimeInfoItems;
	}

}
