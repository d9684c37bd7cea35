/*
 * Adds editing to the server view: a writable configuration, setters for the clean-all and sample
 * flags, external cluster setup from a search directory, and validation results returned as
 * IStatus.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;

import org.eclipse.core.runtime.IStatus;

/**
 * 
 * 服务定义接口
 *
 */
public interface IHdpServerWorkingCopy extends IHdpServer {

	public IHdpServerConfigurationWorkingCopy getHdpServerConfigurationWorkingCopy();

	public IStatus setupExternalCluster(String searchDir);

	public IStatus validateHadoop();

	public IStatus validateModules();

	public IStatus validate();

	public void setCleanAll(boolean cleanAll);

	public void setNeedSample(boolean needSample);
}
