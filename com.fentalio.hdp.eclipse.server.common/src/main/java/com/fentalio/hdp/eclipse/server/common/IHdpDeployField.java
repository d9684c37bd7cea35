package com.fentalio.hdp.eclipse.server.common;

/**
 * A deploy field is typed by FieldType. For the select type, getSelectValues supplies the allowed
 * choices.
 */
public interface IHdpDeployField {
	public enum FieldType {
		bool, string, integer, select
	}

	String getName();

	String getDefaultValue();

	FieldType getType();

	boolean isChangeable();

	String getSelectValues();

	String[] getSettingCases();

	IHdpRuntimePropertySetting[] getPropertySettings(String settingCase);

	/**
	 * Narrows the property settings for a setting case to one EHdpPropertyType, with an optional
	 * subSetting.
	 */
	IHdpRuntimePropertySetting[] getPropertySettingsByType(String settingCase, EHdpPropertyType type, String subSetting);
}
