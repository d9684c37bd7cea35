/*
 * Describes one deployable field: its name, default value, type, whether it can be changed, its
 * select values, and a table of named setting cases, each mapping to an array of runtime property
 * settings. Callers list the case names with getSettingCases and fetch one case's settings with
 * getPropertySettings. getPropertySettingsByType builds on that lookup and filters the settings by
 * property type and sub-setting.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimePropertySetting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DeployField implements IHdpDeployField {
    private String name;
    
    private String defaultValue;
    
    private IHdpDeployField.FieldType type;
    
    private boolean changeable;
    
    private String selectValues;
    
    /**
     * Keyed by case name; it is filled once in the constructor and only read afterwards. Hashtable
     * rejects null keys and values, so the map passed in must contain neither.
     */
    private Hashtable<String, RuntimePropertySetting[]> settingCases;

    DeployField(String name, String defaultValue, IHdpDeployField.FieldType type,
        boolean changeable, String selectValues, Map<String, 
                RuntimePropertySetting[]> settingCases) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
        this.changeable = changeable;
        this.selectValues = selectValues;
        // Copying into a fresh table means later changes to the caller's map do not reach this
        // field, though the arrays themselves are shared by reference. A null map makes putAll
        // throw NullPointerException.
        this.settingCases = new Hashtable<String, RuntimePropertySetting[]>();
        this.settingCases.putAll(settingCases);
    }

    /**
     * 
     * @see IHdpDeployField#getName()
     */
    public final String getName() {
        return this.name;
    }

    /**
     * 
     * @see IHdpDeployField#getDefaultValue()
     */
    public final String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * 
     * @see IHdpDeployField#getType()
     */
    public final IHdpDeployField.FieldType getType() {
        return this.type;
    }

    /**
     * 
     * @see IHdpDeployField#isChangeable()
     */
    public final boolean isChangeable() {
        return this.changeable;
    }

    /**
     * 
     * @see IHdpDeployField#getSelectValues
     */
    public final String getSelectValues() {
        return this.selectValues;
    }
       
    /**
     * 
     * @see IHdpDeployField#getSettingCases()
     */
    public final String[] getSettingCases() {
        // The names come out in Hashtable iteration order, which is not insertion order.
        Set<String> keySet = this.settingCases.keySet();
        return(keySet.toArray(new String[keySet.size()]));
    }

    /**
     * Falls back to the "(default)" case when the given case is unknown.
     * @see IHdpDeployField#getPropertySettings(String)
     */
    public final IHdpRuntimePropertySetting[] getPropertySettings(String settingCase) {
        IHdpRuntimePropertySetting[] settings = this.settingCases.get(settingCase);
        if (settings == null) {
            settings = this.settingCases.get("(default)");
        }
        // If neither the requested case nor "(default)" exists, an empty array is returned, so
        // callers never get null. Example: with cases {"A", "(default)"}, a request for "B"
        // returns the "(default)" array. A null case name throws, because Hashtable.get rejects
        // null.
        if (settings == null) {
            settings = new IHdpRuntimePropertySetting[0];
        }
        return settings;
    }   

    /**
     * 
     * @see IHdpDeployField#getPropertySettingsByType(String, EHdpPropertyType, String)
     */
    public final IHdpRuntimePropertySetting[] getPropertySettingsByType(String settingCase,
            EHdpPropertyType type, String subSetting) {
        List<IHdpRuntimePropertySetting> list = new ArrayList<IHdpRuntimePropertySetting>();
        IHdpRuntimePropertySetting[] settings = getPropertySettings(settingCase);
        int length = settings.length;      
        for (int i = 0; i < length; i++) {
            IHdpRuntimePropertySetting setting = settings[i];
            if (setting.getType().equals(type)) {
                // Sub-settings match when both are null or when they are equal strings. A null
                // request therefore keeps only settings that have no sub-setting, and a request
                // for "x" keeps sub-setting "x" but drops null and "y".
                if (((subSetting == null) && (setting.getSubSetting() == null))
                   || (subSetting != null) && subSetting.equals(setting.getSubSetting())) {
                    list.add(setting);
                }
            }
        }
        return list.toArray(
                new IHdpRuntimePropertySetting[list.size()]);
    }
}
