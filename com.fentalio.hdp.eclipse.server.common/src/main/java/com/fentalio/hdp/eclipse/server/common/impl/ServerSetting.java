package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSettingWorkingCopy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Working copy of a server's settings, storing only values that differ from the runtime setting's
 * defaults; anything absent from the override maps falls back to the runtime setting.
 */
class ServerSetting implements IHdpServerSettingWorkingCopy {
	private static final transient PluginLogger logger = new PluginLogger(
			ServerSetting.class);
	private IHdpRuntimeSetting runtimeSetting;
	private Hashtable<String, IHdpDeployField> deployFields = new Hashtable<String, IHdpDeployField>();
	/**
	 * Deploy overrides only: a value equal to the field default is removed rather than stored.
	 */
	private Hashtable<String, String> deployValues = new Hashtable<String, String>(); // user's values
	private Hashtable<String, String> serverValues = new Hashtable<String, String>();
	private Hashtable<String, String> clientValues = new Hashtable<String, String>();
	/**
	 * Stored in place of a removed property, since a Hashtable cannot hold null; compared by
	 * identity.
	 */
	static final String REMOVED_VALUE = new String("");
	private ServerServiceWorkingCopyImpl[] serviceConfigs;
	/**
	 * Keyed by sub-setting name; applyValues replaces entries with clones, so two settings never
	 * share a sub-setting object.
	 */
	private Hashtable<String, IHdpServerSubSettingWorkingCopy> subSettings = new Hashtable<String, IHdpServerSubSettingWorkingCopy>();

	ServerSetting(IHdpRuntimeSetting runtimeSetting) {
		this.runtimeSetting = runtimeSetting;
		IHdpRuntimeService[] services = runtimeSetting.getRuntimeServices();
		serviceConfigs = new ServerServiceWorkingCopyImpl[services.length];
		for (int i = 0; i < services.length; i++) {
			ServerServiceWorkingCopyImpl serverService = new ServerServiceWorkingCopyImpl(
					services[i], new HashMap<String, Integer>());
			serviceConfigs[i] = serverService;
		}
		for (IHdpDeployField field : runtimeSetting.getDeployFields()) {
			deployFields.put(field.getName(), field);
		}

		for (IHdpRuntimeSubSetting subSetting : runtimeSetting.getSubSettings()) {
			IHdpServerSubSettingWorkingCopy serverSubSetting = new SubSetting(
					subSetting);
			subSettings.put(subSetting.getName(), serverSubSetting);
			logger.log(HdpLogger.FINEST, "CONTRUCT", "load sub setting: "
					+ subSetting.getName());
		}
	}

	ServerSetting(IHdpRuntimeSetting runtimeSetting,
			Map<String, String> deployValues,
			Map<String, String> serverMap,
			Map<String, String> clientMap,
			Map<String, IHdpServerSubSettingWorkingCopy> subSettings) {
		// The defaults must be built first, because applyValues looks up deploy fields and runtime
		// defaults through them.
		this(runtimeSetting);
		applyValues(deployValues, serverMap, clientMap, subSettings);
	}

	@Override
	public IHdpRuntimeSetting getRuntimeSetting() {
		return runtimeSetting;
	}

	public final ServerServiceWorkingCopyImpl[] getServiceConfigs() {
		return serviceConfigs;
	}

	@Override
	public String[] getDeployPropertyNames() {
		String[] results = deployFields.keySet().toArray(
				new String[deployFields.size()]);
		Arrays.sort(results);
		return results;
	}

	@Override
	public String getDeployPropertyValue(String name) {
		// A stored override wins; otherwise the field default is used, and an unknown name gives
		// null.
		String result = deployValues.get(name);
		if (result != null) {
			return result;
		} else {
			IHdpDeployField field = deployFields.get(name);
			if (field == null) {
				return null;
			}
			return field.getDefaultValue();
		}
	}

	@Override
	public void setDeployPropertyValue(String name, String value) {
		// The name must be a known deploy field whose default is not null, or the equals call
		// below throws NullPointerException.
		IHdpDeployField field = deployFields.get(name);
		
		if (field.getDefaultValue().equals(value)) {
			deployValues.remove(name);
		} else {
			deployValues.put(name, value);
		}
	}

	@Override
	public String[] getSettingPropertyNames(EHdpPropertyType type) {
		// Start from the runtime names, then apply overrides: a stored removal marker hides a default name,
		// and a non-null value adds a name the runtime does not define. For example, defaults {a,
		// b} with overrides {b=null, c="1"} give [a, c].
		Map<String, String> map = new HashMap<String, String>();

		for (String name : runtimeSetting.getSettingPropertyNames(type)) { // default values
			map.put(name, name);
		}

		Map<String, String> values = getSettingValues(type);
		// if the setting values are not in default values, should add into this new map
		for (String name : values.keySet()) {
			String value = values.get(name);
			if (value == REMOVED_VALUE) {
				map.remove(name);
			} else {
				map.put(name, value);
			}
		}
		String[] settingNames = map.keySet().toArray(
				new String[map.size()]);
		Arrays.sort(settingNames);
		return settingNames;
	}

	@Override
	public String getSettingPropertyValue(EHdpPropertyType type, String name) {
		Map<String, String> values = getSettingValues(type);
		// containsKey, not a null check, is used so that a stored marker can mark a property as
		// removed; a Hashtable cannot actually hold a null value.
		if (values.containsKey(name)) {
			String value = values.get(name);
			return value == REMOVED_VALUE ? null : value;
		} else {
			return runtimeSetting.getSettingPropertyValue(type, name);
		}
	}

	@Override
	public void setSettingPropertyValue(EHdpPropertyType type, String name,
			String value) {
		Map<String, String> values = getSettingValues(type);

		// If the property has a default, null means remove it and a value equal to the default
		// stores nothing. If it has no default, null just drops any custom entry.
		String defaultValue = runtimeSetting.getSettingPropertyValue(type, name);
		
		if (defaultValue != null) {
			if (value == null) {
				// Hashtable rejects null values, so a marker records the removal.
				values.put(name, REMOVED_VALUE);
			} else if (defaultValue.equals(value)) {
				// same as the default: no override is kept
				values.remove(name);
			} else {
				values.put(name, value);
			}
		} else {
			if (value == null) {
				values.remove(name);
			} else {
				values.put(name, value);
			}
		}

	}
	
	@Override
	public void setDefault() {
		// New, empty tables are assigned here, so maps handed out earlier by getDeployValues keep
		// their old contents.
		deployValues = new Hashtable<String, String>();
		serverValues = new Hashtable<String, String>();
		clientValues = new Hashtable<String, String>();
			
		setServerServiceDefault();
	}
	
	@Override
	public void setServerServiceDefault() {
		for (ServerServiceWorkingCopyImpl serviceConfig : serviceConfigs) {
			// A null port map resets each service to its runtime default ports.
			serviceConfig.replacePorts(null);
		}
	}

	@Override
	public String[] getSubSettingNames() {
		return subSettings.keySet().toArray(
				new String[subSettings.size()]);
	}

	@Override
	public IHdpServerSubSetting getSubSetting(String settingName) {
		logger.log(HdpLogger.FINEST, "getSubSetting",
				"settingName: " + settingName);
		return subSettings.get(settingName);
	}

	@Override
	public IHdpServerSubSettingWorkingCopy getSubSettingWorkingCopy(
			String settingName) {
		return subSettings.get(settingName);
	}

	@Override
	public void set(IHdpServerSetting setting) {
		// Only another ServerSetting can be passed in; any other implementation throws
		// ClassCastException.
		ServerSetting other = (ServerSetting) setting;
		applyValues(other.deployValues, other.serverValues,
				other.clientValues, other.subSettings);
		copyPorts(other);
	}

	@Override
	public IHdpServerSettingWorkingCopy cloneCopy() {
		// The constructor copies the values through applyValues and clones every sub-setting, and
		// the port overrides are copied after it, so the new copy shares no maps with this one.
		ServerSetting copy = new ServerSetting(this.runtimeSetting, this.deployValues,
				this.serverValues, this.clientValues, this.subSettings);
		copy.copyPorts(this);
		return copy;
	}

	/** Replaces each service's port overrides with those of the same service in the other setting. */
	private void copyPorts(ServerSetting other) {
		for (int i = 0; i < serviceConfigs.length; i++) {
			serviceConfigs[i].replacePorts(other.serviceConfigs[i].portValues);
		}
	}

	final Map<String, String> getDeployValues() {
		return deployValues;
	}

	private Map<String, String> getSettingValues(EHdpPropertyType type) {
		if (EHdpPropertyType.server == type) {
			return serverValues;
		}
		if (EHdpPropertyType.client == type) {
			return clientValues;
		}

		// Any type other than server or client, including null, is rejected here.
		throw new RuntimeException("EHdpPropertyType is not valid");
	}

	/**
	 * A null map leaves that group as it is, while a non-null map replaces the whole group. Each
	 * value goes through the setters, so entries equal to their defaults are dropped again.
	 */
	private void applyValues(Map<String, String> deployMap,
			Map<String, String> serverMap, Map<String, String> clientMap,
			Map<String, IHdpServerSubSettingWorkingCopy> subSettings) {
		if (deployMap != null) {
			// Cleared in place so that the map returned by getDeployValues stays the live one.
			this.deployValues.clear(); // keep the same object not renew
			for (String name : deployMap.keySet()) {
				String value = deployMap.get(name);
				setDeployPropertyValue(name, value);
			}
		}
		if (serverMap != null) {
			this.serverValues.clear(); // keep the same object not renew
			for (String name : serverMap.keySet()) {
				String value = serverMap.get(name) == REMOVED_VALUE ? null : serverMap.get(name);
				setSettingPropertyValue(EHdpPropertyType.server, name, value);
			}
		}
		if (clientMap != null) {
			this.clientValues.clear(); // keep the same object not renew
			for (String name : clientMap.keySet()) {
				String value = clientMap.get(name) == REMOVED_VALUE ? null : clientMap.get(name);
				setSettingPropertyValue(EHdpPropertyType.client, name, value);
			}
		}
		if (subSettings != null) {
			for (String name : subSettings.keySet()) {
				IHdpServerSubSettingWorkingCopy subSetting = subSettings
						.get(name);
				// Entries are added or replaced, never removed, so sub-settings missing from the
				// source keep their current state.
				this.subSettings.put(name, subSetting.cloneCopy());
			}
		}
	}

	@Override
	public IHdpServerServiceWorkingCopy[] getServerServicesWorkingCopy() {
		return serviceConfigs;
	}

	@Override
	public IHdpServerService[] getServerServices() {
		return serviceConfigs;
	}
}
