/*
 * Connects the server framework's behaviour callbacks to an HDP engine behaviour that
 * HdpServerFactory creates in the constructor, with this object passed in. Start and stop checks,
 * stop handling, launch setup and module publishing go through that behaviour. The engine in turn
 * changes server, restart, publish and mode state through the public setHdp methods, which call
 * the inherited protected setters. A list of service listeners, created on first add, is notified
 * after the service properties are reloaded.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.core.HdpCoreUtil;
import com.fentalio.hdp.eclipse.server.core.impl.server.HdpServerFactory;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServiceEventListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

public class HdpServerBehaviourDelegate extends ServerBehaviourDelegate implements IHdpServerBehaviourDelegate {

	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpServerBehaviourDelegate.class);
	/**
	 * Created once in the constructor with this object passed in. canStart and canStop still check
	 * it for null before using it.
	 */
	private transient IHdpServerBehaviourEx serverBehaviour;
	/**
	 * Null until addServiceEventListener first runs. A null list tells fireServiceChangeEvent that
	 * no listener was ever added.
	 */
	private transient List<IHdpServiceEventListener> serviceEventListeners;

	public HdpServerBehaviourDelegate() {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.serverBehaviour = HdpServerFactory
				.createHdpServerBehaviour(this);
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		logger.log(HdpLogger.FINEST, "initialize", "");
		this.serverBehaviour.initialize(monitor);
	}

	/*************************************************************************************
	 * Server Behavior interface
	 ************************************************************************************/

	@Override
	public IPath getTempDirectory() {
		logger.log(HdpLogger.FINEST, "getTempDirectory", "");
		return super.getTempDirectory(false);
	}

	@Override
	protected IModuleResource[] getResources(final IModule[] module) {
		logger.log(HdpLogger.FINEST, "getResources", "");
		return super.getResources(module);
	}

	@Override
	protected IModuleResourceDelta[] getPublishedResourceDelta(
			final IModule[] module) {
		logger.log(HdpLogger.FINEST, "getPublishedResourceDelta", "");
		return super.getPublishedResourceDelta(module);
	}

	/******************************************************************************************
	 * Internal delegate methods
	 *****************************************************************************************/
	@Override
	public IHdpServerBehaviour getHdpServerBehaviour() {
		return this.serverBehaviour;
	}

	@Override
	public void setHdpServerState(int state) {
		super.setServerState(state);
	}
	
	@Override
	public void setHdpServerRestartState(boolean state) {
		super.setServerRestartState(state);
	}
	
	@Override
	public void setHdpModulePublishState(IModule[] module, int state) {
		super.setModulePublishState(module, state);
	}
	
	@Override
	public void setHdpMode(String mode) {
		super.setMode(mode);
	}	


	/********************************************************************************************
	 * Override super delegate methods
	 *********************************************************************************************/

	@Override
	public IStatus canStart(String launchMode) {
		// The checks run in order, and the first failure is returned: the inherited check, then a
		// missing behaviour, then a configuration without services. For example, a configuration
		// that reports no services yields an ERROR status with the no-service message, even when
		// the inherited check passed.
		IStatus status = null;
		if (!(status = super.canStart(launchMode)).isOK())
			return status;
		if(serverBehaviour==null)
			return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK,Messages.HdpServerBehaviourDelegate_no_server_behaviour,
					null);
		try {
			if(!serverBehaviour.getServerConfiguration().hasServices()){
				return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
						IStatus.OK, Messages.HdpServerBehaviourDelegate_no_service,
						null);
			}
		} catch (HdpException e) {
			// An HdpException becomes an ERROR status that carries only the message of the
			// exception's own status. The exception itself is not attached.
			return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK, e.getStatus().getMessage(), null);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus canStop(){
		// Applies the same ordered checks as canStart, with the inherited canStop as the first
		// gate.
		IStatus status = null;
		if (!(status = super.canStop()).isOK())
			return status;
		if(serverBehaviour==null)
			return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK,Messages.HdpServerBehaviourDelegate_no_server_behaviour,
					null);
		try {
			if(!serverBehaviour.getServerConfiguration().hasServices()){
				return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
						IStatus.OK, Messages.HdpServerBehaviourDelegate_no_service,
						null);
			}
		} catch (HdpException e) {
			return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK, e.getStatus().getMessage(), null);
		}
		return Status.OK_STATUS;
	}

	// Stops the server; a forced stop or a server still starting is terminated
	@Override
	public void stop(final boolean force) {
		logger.log(HdpLogger.FINEST, "stop", "force " + force);
		if (force) {
			// A forced stop terminates the server process whatever the current state is.
			this.serverBehaviour.terminateServer();
		} else {
			final int state = getServer().getServerState();

			// A server that is already stopped or stopping is left alone, so a repeated non-forced
			// stop has no effect.
			if (state == IServer.STATE_STOPPED
					|| state == IServer.STATE_STOPPING)
				return;

			// A server that is still starting is terminated rather than stopped gracefully, and
			// its state is not set to stopping here.
			if (state == IServer.STATE_STARTING) {
				this.serverBehaviour.terminateServer();
				return;
			}

			try {
				logger.log(HdpLogger.FINEST, "stop", "stop stoping");
				// Setting the state to STOPPING before the launch is asked to stop makes a second
				// stop call during shutdown return at the earlier check.
				if (state != IServer.STATE_STOPPED)
					setServerState(IServer.STATE_STOPPING);

				this.serverBehaviour.getHdpServerLaunch().stop(force);
			} catch (final Exception e) {
				logger.log(HdpLogger.SEVERE, "stop", "Error stopping Tomcat", e);
			}
		}
	}

	/****************************************************************************************
	 * Alter the launch configuration
	 ***************************************************************************************/

	@Override
	public void setupLaunchConfiguration(
			final ILaunchConfigurationWorkingCopy workingCopy,
			final IProgressMonitor monitor) throws CoreException {
		logger.log(HdpLogger.FINEST, "getHdpRuntime", "");
		final HdpRuntimeDelegate hdpRuntime;
		// A server with no runtime leaves hdpRuntime null, and the launch setup then reports an
		// error instead of validating.
		if (getServer().getRuntime() == null) {
			logger.log(HdpLogger.FINEST, "getHdpRuntime", "return null");
			hdpRuntime = null;
		} else
			hdpRuntime = (HdpRuntimeDelegate) getServer().getRuntime()
					.loadAdapter(HdpRuntimeDelegate.class, null);
		// A server without a runtime fails launch setup with a CoreException before the runtime's
		// validation or the engine's setup is reached.
		final IStatus validationStatus;
		if (hdpRuntime == null)
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core",
					IStatus.OK, "No runtime is assigned to the server", null));

		// Only ERROR severity blocks the launch. A WARNING or INFO status from the runtime's
		// validation lets setup continue to the engine behaviour.
		if ((validationStatus = hdpRuntime.validate()) != null && validationStatus.getSeverity() == IStatus.ERROR) {
			logger
					.log(
							HdpLogger.WARNING,
							"setupLaunch",
							"Validation error: "
									+ validationStatus.getMessage());
			throw new CoreException(validationStatus);
		}
		// The engine's HdpException is converted with HdpCoreUtil.toCoreException, because this
		// framework callback can declare only CoreException.
		try {
			this.serverBehaviour.setupLaunchConfiguration(workingCopy);
		} catch (HdpException e) {
			throw HdpCoreUtil.toCoreException(e);
		}
	}

	/*********************************************************
	 * Publishing command
	 *********************************************************/
	@Override
	protected void publishServer(final int kind, final IProgressMonitor monitor)
			throws CoreException {
		logger.log(HdpLogger.FINEST, "publishServer", "start");
		// Server-level publishing does no work of its own and only marks the publish state as
		// none. Module content is handled per module in publishModule.
		setServerPublishState(IServer.PUBLISH_STATE_NONE);

		logger.log(HdpLogger.FINEST, "publishServer", "end");
	}

	/**
	 * Call publish module method
	 */
	@Override
	protected void publishModule(final int kind, final int deltaKind,
			final IModule[] module, final IProgressMonitor monitor)
			throws CoreException {
		logger.log(HdpLogger.FINEST, "publishModule", "start");
		// The publish kind, the delta kind, the module path array and the monitor pass unchanged
		// to the engine behaviour.
		this.serverBehaviour.publishModule(kind, deltaKind, module, monitor);
		logger.log(HdpLogger.FINEST, "publishModule", "end");
	}


	/**
	 * Get server delegate get server
	 *
	 * @return HdpServerDelegate
	 */
	@Override
	public HdpServerDelegate getHdpServerDelegate() {
		// Looks up the server's delegate through the adapter mechanism, with no progress monitor,
		// and casts it to HdpServerDelegate.
		return (HdpServerDelegate) getServer().loadAdapter(HdpServerDelegate.class, null);
	}

	@Override
	public void executeAction(
			final IHdpServerServiceBehaviour serviceBehaviour,
			IHdpServerServiceBehaviour.Action action, final IHdpProgressMonitor progress) throws HdpException {
		serverBehaviour.executeAction(serviceBehaviour, action, progress);

	}

	final IHdpServerLaunch getServerLaunch() {
		return serverBehaviour.getHdpServerLaunch();
	}

	/****************************************************************************
	 * Internal behavior methods
	 ***************************************************************************/
	@Override
	public void fireServiceChangeEvent() {
		// With no listener ever added, the method returns before reloading service properties, so
		// that reload happens only when someone will be notified.
		if(serviceEventListeners==null)
			return;
		logger.log(HdpLogger.FINEST, "fireServiceChangeEvent", "fire change start");
		try{
			// Reloads the service properties for the current server configuration before notifying
			// anyone. If this fails, the error is logged and the listeners are still called.
			IHdpEngine.API.getServerServiceBehaviourProperties(
					serverBehaviour.getServerConfiguration(), false);
		}catch(Throwable e){
			logger.log(HdpLogger.SEVERE, "fireServiceChangeEvent", "Error to load service status: "
				+e.getMessage(), e);
		}
		logger.log(HdpLogger.FINEST, "fireServiceChangeEvent", "Finish load service properties");
		for(IHdpServiceEventListener listener: this.serviceEventListeners){
		logger.log(HdpLogger.FINEST, "fireServiceChangeEvent", "start listener");
			// Each listener is called in its own try block, so one that throws does not keep the
			// later listeners from being notified.
			try{
				listener.serviceChange();
			}catch(Throwable e){
				logger.log(HdpLogger.SEVERE, "fireServiceChangeEvent", "Fail call listener serviceChange: "
						+e.getMessage(), e);
			}
		logger.log(HdpLogger.FINEST, "fireServiceChangeEvent", "end listener");
		}
		logger.log(HdpLogger.FINEST, "fireServiceChangeEvent", "fire change end");
	}

	/**
	 * Creates the list on first use. The same listener can be added more than once and is then
	 * notified once for each time it was added.
	 */
	final void addServiceEventListener(IHdpServiceEventListener listener){
		if(this.serviceEventListeners==null)
			this.serviceEventListeners = new ArrayList<IHdpServiceEventListener>();
		this.serviceEventListeners.add(listener);
	}

	/**
	 * Does nothing when no listener was ever added. Otherwise ArrayList.remove removes only the
	 * first matching entry.
	 */
	final void removeServiceEventListener(IHdpServiceEventListener listener){
		if(this.serviceEventListeners!=null){
			this.serviceEventListeners.remove(listener);
		}
	}
}
