/*
 * The callback takes no arguments, so listeners must read any changed state elsewhere.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import java.util.EventListener;

public interface IHdpServiceEventListener extends EventListener {
	/**
	 * 服务组件状态改变事件
	 */
	public void serviceChange();

}
