package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;

/**
 * A progress step: the key awaited in the output, the label shown, and its share of the work.
 */
final class ProgressMonitorItem implements IHdpProgressMonitorItem {

	private String key;
	private String label;
	private int worked;

	/**
	 * Stores the values as given; nothing here checks that the key or label is non-null or that
	 * the share is positive.
	 */
	ProgressMonitorItem(String key, String label, int worked) {
		this.key = key;
		this.label = label;
		this.worked = worked;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getWorked() {
		return worked;
	}
}
