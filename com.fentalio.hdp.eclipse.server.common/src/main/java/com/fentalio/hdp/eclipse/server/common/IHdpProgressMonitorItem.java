/*
 * One progress step: a key, a label and the amount of work it counts for.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpProgressMonitorItem {

	String getKey();

	String getLabel();

	int getWorked();
}
