/*
 * Exposes a runtime's configuration and whether that runtime is installed.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;

/**
 * 
 * 服务定义接口
 *
 */
public interface IHdpRuntime {

	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration();

	public boolean isInstalled();
}
