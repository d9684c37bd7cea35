/*
 * Links HDP server behaviour to the Eclipse server framework. It exposes the IServer, the HDP
 * behaviour and the server delegate, and lets callers set the server state, restart state, module
 * publish state and mode. It runs an Action on a service behaviour under a progress monitor and
 * fires service change events.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.core.internal.server.HdpServerDelegate;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;

/**
 * 
 * 服务定义接口
 *
 */
public interface IHdpServerBehaviourDelegate {

	public IHdpServerBehaviour getHdpServerBehaviour();

	public IServer getServer();

	public HdpServerDelegate getHdpServerDelegate();

	public void setHdpServerState(int state);

	public void setHdpServerRestartState(boolean b);

	public void setHdpModulePublishState(IModule[] modules, int state);

	public void setHdpMode(String startMode);

	/**
	 * When the action fails, the failure surfaces to the caller as an HdpException.
	 */
	public void executeAction(IHdpServerServiceBehaviour serviceBehaviour, IHdpServerServiceBehaviour.Action action,
			IHdpProgressMonitor hdpProgressMonitor) throws HdpException;

	public void fireServiceChangeEvent();
}
