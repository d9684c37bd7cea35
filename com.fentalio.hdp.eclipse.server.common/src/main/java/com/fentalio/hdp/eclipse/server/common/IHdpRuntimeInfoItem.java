/*
 * One named value for a service, with a description. It is marked optional or required, grouped by
 * sub-setting and tagged as server or client.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeInfoItem {

	String getSubSetting();

	String getServiceName();

	String getItemName();

	String getItemDescription();

	String getItemValue();

	boolean isOptional();

	EHdpPropertyType getItemType();
}
