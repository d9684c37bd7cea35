package com.fentalio.hdp.eclipse.server.ui.internal;

import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Module editor section that returns its deploy and setting properties as maps.
 */
public interface IHdpModuleComposite {
	/**
	 * Callbacks the section uses for help and for adding or changing properties in the given maps.
	 */
	interface Parent{
		void setHelp(Control control, String helpId);

		void addProperty(Map<String, IHdpPropertyConfiguration> propertyConfigMap, Map<String, String> propertyMap);
		void modifyProperty(Map<String, IHdpPropertyConfiguration> propertyConfigMap, Map<String, String> propertyMap, 
				String key, String value);

	}

	public void createClientArea(Composite parent);
	public boolean isEnable();
	
	/*
	 * Get all property items in deploy tab.
	 * @return properties map.
	 */
	HashMap<String, String> getDeployProperties();

	/*
	 * Get all property items in setting tab.
	 * @return properties map.
	 */
	HashMap<String, String> getSettingProperties();

	/** 
	* Update property item.
	* @param propertyName. Property Name.
	*/
	public void updateSitePropertyItem(String propertyName);

	/*
	 * Add additional property to setting tab.
	 * @param propertyName.		Property Name.
	 * @param propertyValue. 	Property Value.
	 */
	public void addSitePropertyItem(String propertyName, String propertyValue);

}
