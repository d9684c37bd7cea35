/*
 * Creates a new HdfsAdapter on every call and exposes it only as IHdfsAdapter.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsAdapter;

public class HdfsFactory {

	public static IHdfsAdapter createHdfsAdapter()
	{
		return new HdfsAdapter();
	}
}
