/*
 * Extends the runtime view with editing, validation and setup operations for Cygwin, the HDP tool
 * package, local and remote JVMs, and runtime deployment. Validation methods report their results
 * as IStatus. Install and deploy steps are returned as IRunnableWithProgress jobs, and each job
 * takes an HdpRunnableStatusListener for its outcome.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jst.server.core.IJavaRuntimeWorkingCopy;

/**
 * 
 * 服务定义接口
 *
 */
public interface IHdpRuntimeWorkingCopy extends IHdpRuntime, IJavaRuntimeWorkingCopy {
	public IHdpRuntimeConfigurationWorkingCopy getHdpRuntimeConfigurationWorkingCopy();

	public boolean isReadOnly();

	public boolean hasRuntimeDeployed();

	public IStatus validateLicense();

	public IStatus validateCygwin();

	public boolean isCygwinDownloaded();

	public IRunnableWithProgress createCygwinDeploy(String siteUrl, String packages,
			String cygwinHome, boolean forceDownload, final HdpRunnableStatusListener listener);

	/**
	 * 创建HDP工具安装包本地安装工作
	 */
	public IRunnableWithProgress createHdpToolInstall(final HdpRunnableStatusListener listener);

	public IStatus validateLocalJVM();

	public IHdpJDKInfo[] getLocalJDKInfos();

	public IStatus validateRuntimeModules();

	public IStatus validateRuntimeInstall();

	public IRunnableWithProgress createHdpRuntimeInstall(final String[] deployModules,
			final HdpRunnableStatusListener listener);

	public IStatus validateRemoteJVM();

	public IStatus validateRuntimeDeploy();

	public IStatus validateRuntimeDeployModules();

	/**
	 * The argument order is the reverse of createHdpRuntimeInstall: the listener comes first, then
	 * the module list.
	 */
	public IRunnableWithProgress createHdpRuntimeDeploy(final HdpRunnableStatusListener listener,
			final String[] deployModules);

	public IStatus validateRemoteConnection();

	public void setRuntimeSshConnectionChanged();

	/**
	 * Adding or removing the latest-version configuration reports its result as an IStatus instead
	 * of throwing.
	 */
	public IStatus addLatestVersionRuntimeConfiguration();

	public IStatus removeLatestVersionRuntimeConfiguration();

	public void reloadDefaultVersionRuntimeConfiguration();

	public void deleteServers();

	public void deleteDeployedRuntime();
}
