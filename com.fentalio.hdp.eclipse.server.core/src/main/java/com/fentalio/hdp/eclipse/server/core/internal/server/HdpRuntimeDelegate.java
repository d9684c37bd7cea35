/*
 * Adapts the server framework's runtime model to an HDP runtime implementation that this class
 * builds on first use and caches. Every interface call goes through resolveDelegate, which asks
 * HdpServerFactory for the implementation and hands it the runtime, the runtime working copy and
 * an HdpRuntimeSetup wrapping this object. Through that setup the implementation writes the
 * runtime location and reads and writes attributes back into this object, using the
 * package-private readAttribute and writeAttribute. Only validate adds logic of its own: the
 * inherited checks run first, and failures from the delegate's own validation come back as an
 * error status.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.impl.server.HdpServerFactory;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntimeWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

public class HdpRuntimeDelegate extends RuntimeDelegate implements IHdpRuntimeWorkingCopy {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpRuntimeDelegate.class);

	/**
	 * Null until resolveDelegate first runs. Nothing in this class clears it, so the runtime and
	 * working copy handed to the factory at that moment stay with it for the life of this object.
	 */
	private IHdpRuntimeDelegate delegate;

	public HdpRuntimeDelegate() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration() {

		// Asks the delegate for the working-copy configuration and returns it as the read-only
		// interface type, so both configuration getters return what the delegate gives for the
		// same call.
		return resolveDelegate().getHdpRuntimeConfigurationWorkingCopy();
	}

	@Override
	public IHdpRuntimeConfigurationWorkingCopy getHdpRuntimeConfigurationWorkingCopy() {
		return resolveDelegate().getHdpRuntimeConfigurationWorkingCopy();
	}

	@Override
	public boolean isReadOnly() {
		return resolveDelegate().isReadOnly();
	}

	@Override
	public boolean hasRuntimeDeployed() {
		return resolveDelegate().hasRuntimeDeployed();
	}


	/************************************************
	 * HdpRuntime configuration export
	 ***********************************************/

	@Override
	public IStatus validateLicense() {
		return resolveDelegate().validateLicense();
	}

	@Override
	public IStatus validateCygwin() {
		return resolveDelegate().validateCygwin();
	}

	@Override
	public boolean isCygwinDownloaded() {
		return resolveDelegate().isCygwinDownloaded();
	}

	@Override
	public IRunnableWithProgress createCygwinDeploy(String siteUrl, String packages,	String cygwinHome, boolean forceDownload, HdpRunnableStatusListener listener) {
		return resolveDelegate().createCygwinDeploy(siteUrl, packages, cygwinHome, forceDownload, listener);
	}

	@Override
	public IRunnableWithProgress createHdpToolInstall(HdpRunnableStatusListener listener) {
		return resolveDelegate().createHdpToolInstall(listener);
	}

	/*****************************************************
	 * Jdk configuration export
	 * ***************************************************/

	@Override
	public IStatus validateLocalJVM() {
		return resolveDelegate().validateLocalJVM();
	}

	@Override
	public IHdpJDKInfo[] getLocalJDKInfos() {
		return resolveDelegate().getLocalJDKInfos();
	}

	/*****************************************************
	 * HDP service configuration export
	 * ***************************************************/

	@Override
	public IStatus validateRuntimeModules() {
		return resolveDelegate().validateRuntimeModules();
	}

	@Override
	public IStatus validateRuntimeInstall() {
		return resolveDelegate().validateRuntimeInstall();
	}

	@Override
	public IRunnableWithProgress createHdpRuntimeInstall(String[] installModules, HdpRunnableStatusListener listener) {
		return resolveDelegate().createHdpRuntimeInstall(installModules,listener);
	}

	@Override
	public IStatus validateRemoteJVM() {
		return resolveDelegate().validateRemoteJVM();
	}

	@Override
	public IStatus validateRuntimeDeploy() {
		return resolveDelegate().validateRuntimeDeploy();
	}

	@Override
	public IStatus validateRuntimeDeployModules(){
		return resolveDelegate().validateRuntimeDeployModules();
	}

	@Override
	public IRunnableWithProgress createHdpRuntimeDeploy(
			HdpRunnableStatusListener listener, String[] selectedHdpModules) {
		return resolveDelegate().createHdpRuntimeDeploy(listener, selectedHdpModules);
	}

	@Override
	public IStatus validateRemoteConnection() {
		return resolveDelegate().validateRemoteConnection();
	}

	@Override
	public void setRuntimeSshConnectionChanged() {
		resolveDelegate().setRuntimeSshConnectionChanged();
	}

	/***************************************************************************
	 * Delegate Request
	 **************************************************************************/

	@Override
	public boolean isUsingDefaultJRE() {
		return resolveDelegate().isUsingDefaultJRE();
	}

	@Override
	public IVMInstall getVMInstall() {
		logger.log(HdpLogger.FINEST, "getVMInstall", "");
		return resolveDelegate().getVMInstall();
	}

	@Override
	public void setVMInstall(IVMInstall vmInstall) {
		resolveDelegate().setVMInstall(vmInstall);
	}

	@Override
	public IStatus validate() {
		final IStatus superTestStatus;
		// The inherited validation runs first. A null or OK status lets the delegate's own checks
		// run. Any other status, such as a warning or error, is returned as it is, and the
		// delegate's validation is skipped.
		if((superTestStatus = super.validate())!=null&&!superTestStatus.isOK()){
			logger.log(HdpLogger.FINEST, "validate", "return is not ok by super.validate: "
			+superTestStatus.getCode()+":"+superTestStatus.getMessage());
			return superTestStatus;
		}
		logger.log(HdpLogger.FINEST, "validate", "start");
		// The try also covers the first creation of the delegate inside resolveDelegate. A factory
		// failure on first use is therefore reported here as a status rather than thrown.
		try{
				return resolveDelegate().validate();
		}catch (Throwable e) {
			logger.log(HdpLogger.SEVERE, "validate", "Runtime validation get exception: "+e.getMessage(), e);
			// The status is built with severity ERROR and code IStatus.OK. The exception message
			// is bound into the localized text, and the throwable is attached for the error log.
			return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK, NLS.bind(Messages.HdpRuntime_errorException, e.getMessage()), e);
		}
	}

	/******************************************************
	 * Runtime method delegate
	 * ***************************************************/

	public void setDefaults(IProgressMonitor monitor) {
		logger.log(HdpLogger.FINEST, "setDefaults", "");
		resolveDelegate().setDefaults(monitor);
	}

	@Override
	public void reloadDefaultVersionRuntimeConfiguration(){
		resolveDelegate().reloadDefaultVersionRuntimeConfiguration();
	}

	@Override
	public IStatus addLatestVersionRuntimeConfiguration() {
		return resolveDelegate().addLatestVersionRuntimeConfiguration();
	}
	@Override
	public IStatus removeLatestVersionRuntimeConfiguration() {
		return resolveDelegate().removeLatestVersionRuntimeConfiguration();
	}

	/***************************************************
	 * Runtime State
	 ************************************************/

	@Override
	public boolean isInstalled() {
		return resolveDelegate().isInstalled();
	}

	@Override
	public void deleteServers() {
		resolveDelegate().deleteServers();
	}

	@Override
	public void deleteDeployedRuntime() {
		resolveDelegate().deleteDeployedRuntime();
	}

	/**********************************************************
	 * Attribute read and write
	 * *******************************************************/
	final String readAttribute(String key, String defaultValue) {
		return getAttribute(key, defaultValue);
	}

	final void writeAttribute(String key, String value) {
		setAttribute(key, value);
	}

	/**********************************************************
	 * Delegate Getter
	 * ********************************************************/

	private IHdpRuntimeDelegate resolveDelegate() {
		if (delegate != null)
			return delegate;

		synchronized (this) {

			// The runtime and the working copy can each be null, depending on how this object was
			// obtained. The log records only whether each is present, and both are passed to the
			// factory as they are.
			IRuntime runtme = getRuntime();
			logger.log(HdpLogger.FINEST, "getDelegate", "runtime: " + (runtme != null));
			IRuntimeWorkingCopy wc = getRuntimeWorkingCopy();
			logger.log(HdpLogger.FINEST, "getDelegate", "runtimeWorkingCopy: " + (wc != null));

			// The setup object holds a reference back to this delegate, so the implementation's
			// location and attribute writes land in this runtime's working copy and attributes.
			delegate = HdpServerFactory.createHdpRuntimeDelegate(wc, runtme, new HdpRuntimeSetup(this));
		}
		return delegate;
	}
}
