/*
 * Gives read access to a server's configuration, its HDFS resource configuration, its service
 * behaviours and its clean-all and sample flags. It also registers and removes listeners for
 * service change events.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

/**
 * 
 * 服务定义接口
 *
 */
public interface IHdpServer {

	public IHdpServerConfiguration getHdpServerConfiguration();

	public IHdpHdfsResourceConfiguration getHdpHdfsResourceConfiguration();

	public IHdpServerServiceBehaviour[] getServerServiceBehaviours(boolean append);

	public boolean isCleanAll();

	public boolean isNeedSample();

	public void addServiceChangeListener(IHdpServiceEventListener listener);

	public void removeServiceChangeListener(IHdpServiceEventListener listener);
}
