/*
 * Describes one configurable property by name, default value, example value and description.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpPropertyConfiguration {

	String getName();

	String getDefaultValue();

	String getExampleValue();

	String getDescription();
}
