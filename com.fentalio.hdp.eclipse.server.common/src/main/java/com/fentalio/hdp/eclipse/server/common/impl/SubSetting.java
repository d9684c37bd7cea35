/*
 * Keeps server and client overrides of one runtime sub-setting's properties, falling back to the
 * runtime value for any name without an override. Overrides live in two Hashtables.
 * ServerSetting.REMOVED_VALUE, compared by identity, marks a runtime property as removed, and both
 * the name list and the value lookup honor it.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSubSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSettingWorkingCopy;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

final class SubSetting implements IHdpServerSubSettingWorkingCopy {
	private IHdpRuntimeSubSetting runtimeSubSetting;
	private Hashtable<String, String> serverValues = new Hashtable<String, String>();
	private Hashtable<String, String> clientValues = new Hashtable<String, String>();

	SubSetting(IHdpRuntimeSubSetting runtimeSubSetting) {
		this.runtimeSubSetting = runtimeSubSetting;
	}

	SubSetting(IHdpRuntimeSubSetting runtimeSubSetting,
			Map<String, String> serverMap, Map<String, String> clientMap) {
		this(runtimeSubSetting);
		// Maps are copied as given, without comparison to runtime defaults; putAll into a
		// Hashtable throws on a null key or value.
		serverValues.putAll(serverMap);
		clientValues.putAll(clientMap);
	}

	@Override
	public final String[] getPropertyNames(EHdpPropertyType type) {
		Map<String, String> values = getValues(type);
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String name : runtimeSubSetting.getPropertyNames(type)) { // default values
			map.put(name, name); // should use name, not null (that is value)
		}

		// For example, runtime names [a, b] with overrides {b=REMOVED_VALUE, c="1"} give [a, c].
		for (String name : values.keySet()) {
			String value = values.get(name);
			if (value == ServerSetting.REMOVED_VALUE) {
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
	public final String getPropertyValue(EHdpPropertyType type, String name) {
		Map<String, String> values = getValues(type);
		// A key present in the overrides wins even when it marks a removal; otherwise the runtime
		// default is used.
		if (values.containsKey(name)) {
			String value = values.get(name);
			return value == ServerSetting.REMOVED_VALUE ? null : value;
		} else {
			return runtimeSubSetting.getPropertyValue(type, name);
		}
	}

	@Override
	public final void setPropertyValue(EHdpPropertyType type, String name,
			String value) {
		Map<String, String> values = getValues(type);
		String defaultValue = runtimeSubSetting.getPropertyValue(type, name);
		if (defaultValue != null) {
			if (value == null) {
				// Hashtable rejects null values, so a marker records the removal.
				values.put(name, ServerSetting.REMOVED_VALUE);
			} else if (defaultValue.equals(value)) {
				// same as the default: no override is kept
				values.remove(name);
			} else {
				values.put(name, value);
			}
		} else {
			if (value != null) {
				values.put(name, value);
			}
		}
	}

	@Override
	public final void setDefault() {
		this.serverValues = new Hashtable<String, String>();
		this.clientValues = new Hashtable<String, String>();
	}

	@Override
	public final IHdpServerSubSettingWorkingCopy cloneCopy() {
		// The new instance copies both override maps through putAll, so later changes to either
		// object do not reach the other; only the runtime sub-setting is shared.
		return new SubSetting(runtimeSubSetting, serverValues, clientValues);
	}

	private Map<String, String> getValues(EHdpPropertyType type) {
		if (EHdpPropertyType.server == type) {
			return serverValues;
		}
		if (EHdpPropertyType.client == type) {
			return clientValues;
		}

		// Any other type, including null, ends here with an exception.
		throw new RuntimeException("EHdpPropertyType is not valid");
	}
}
