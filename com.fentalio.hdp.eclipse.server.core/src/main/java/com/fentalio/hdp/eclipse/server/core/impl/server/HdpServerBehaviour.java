/*
 * Hands server state changes to an IHdpServerBehaviourDelegate and runs start, stop and publish
 * work through an IHdpServerLaunch. initialize creates that launch and works out the starting
 * state from the service statuses. getHdpServerLaunch runs initialize first if it has not run yet.
 * setupLaunch fills an Eclipse launch configuration working copy with the launch type, the
 * service, the HDFS resources and the launch properties, and then runs it in run mode.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.HdpCoreUtil;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.internal.server.HdpServerDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerBehaviourEx;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.MessageNLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * Moves the HDP server state through the IServer states: STATE_UNKNOWN and STATE_STOPPED for
 * stopped, STATE_STARTING, STATE_STARTED and STATE_STOPPING. It sends start, stop and HDFS
 * publish work to one server launch that is created lazily.
 */
class HdpServerBehaviour implements
		IHdpServerBehaviourEx {
	private final static transient HdpCoreLogger _logger = new HdpCoreLogger(HdpServerBehaviour.class);

	/**
	 * Receives every state, mode, restart-flag and publish-state change made by this class.
	 */
	private IHdpServerBehaviourDelegate _delegate;

	/**
	 * Stays null until initialize runs. After that it is never replaced.
	 */
	private transient IHdpServerLaunch _serverLaunch;

	/**
	 * Only stored and returned here. Nothing in this class reads it for its own decisions.
	 */
	private transient int _exitCode;

	/**
	 * HdpServerBehaviour constructor.
	 */
	public HdpServerBehaviour(final IHdpServerBehaviourDelegate delegate) {
		_logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		_delegate = delegate;
	}

	@Override
	public void initialize(final IProgressMonitor monitor) {
		_logger.log(HdpLogger.FINEST, "initialize", "");

		// Makes repeated calls no-ops once the launch exists, so the state is derived only on the
		// first call.
		if (_serverLaunch != null)
			return;
		_serverLaunch = IHdpEngine.API.createHdpServerLaunch();
		_serverLaunch.initialize(this);

		HdpServerDelegate delegate = getHdpServerDelegate();
		IHdpServerConfiguration config = delegate.getHdpServerConfiguration();
		boolean hasServices = config.hasServices();
		// With services, the state becomes STARTED if at least one behaviour reports started;
		// otherwise it is left as it is. For example, the statuses [stopped, started] give
		// STARTED, and [stopped, stopped] change nothing. Without services, the state is set to
		// UNKNOWN.
		if (hasServices) {
			IHdpServerServiceBehaviour[] behaviours = delegate.getServerServiceBehaviours(true);
			boolean anyServiceStarted = false;
			for (IHdpServerServiceBehaviour behaviour : behaviours) {
				if (behaviour.getStatus() == IHdpServerServiceBehaviour.Status.started) {
					anyServiceStarted = true;
				}
			}
			if (anyServiceStarted) {
				_delegate.setHdpServerState(IServer.STATE_STARTED);
			}
		} else {
			_delegate.setHdpServerState(IServer.STATE_UNKNOWN);
		}
	}

	public IHdpShellLogWriter getHdpShellLogWriter() {
		// Asks the factory on every call. This class keeps no writer of its own.
		return HdpServerFactory.createHdpShellLogWriter();
	}

	@Override
	public void publishModule(final int kind, final int deltaKind, final IModule[] modules,
			final IProgressMonitor monitor) throws CoreException {
		_logger.log(HdpLogger.FINEST, "publishModule", "start");

		// While the server is not stopped, a delta kind of ADDED or REMOVED sets the restart flag.
		if (_delegate.getServer().getServerState() != IServer.STATE_STOPPED) {
			if (deltaKind == ServerBehaviourDelegate.ADDED
					|| deltaKind == ServerBehaviourDelegate.REMOVED) {
				_delegate.setHdpServerRestartState(true);
			}
		}

		// A null or empty array still updates the restart flag above before returning.
		if (modules == null) {
			_logger.log(HdpLogger.FINEST, "publishModule", "end, modules is null");
			return;
		}

		if (modules.length == 0) {
			_logger.log(HdpLogger.FINEST, "publishModule", "end, modules is empty");
			return;
		}

		IHdfsResources resources = IHdpCommon.API.createHdfsResources();
		List<String> list = new ArrayList<String>();
		for (IModule module : modules) {
			_logger.log(HdpLogger.FINEST, "publishModule", "Module class:"
					+ module.getClass().getName());
			// The adapter result is dereferenced without a check, so every module published here
			// must resolve to an HDFS resource.
			IHdpHdfsResource hdpRes = HdpCorePlugin.getHdfsAdapter().getHdpHdfsResource(module);
			// The local source is the project location with the resource path appended, made
			// absolute. For example, project /ws/p with path data/in gives /ws/p/data/in.
			String srcPath = hdpRes.getProject().getLocation().append(hdpRes.getPath()).toFile().getAbsolutePath();
			String path = HdpCorePlugin.getHdfsAdapter().getHdpHdfsPath(hdpRes);
			// Each module adds one entry built from its HDFS target path and its local source
			// path. All entries are registered together after the loop.
			list.add(resources.createResource(path, srcPath));
			_logger.log(HdpLogger.FINEST, "publishModule", "Module srcPath:" + srcPath
					+ ", hdfsPath:" + path);
		}

		resources.addResources(list.toArray(new String[list.size()]));

		// When the server is not started, the modules are only given PUBLISH_STATE_FULL and nothing
		// is sent to HDFS yet.
		if (!isServerStarted()) {
			_delegate.setHdpModulePublishState(modules, IServer.PUBLISH_STATE_FULL);
		} else {
			try {
				String msg = MessageNLS.bind(Messages.HdpHdfsPublish, "");
				IHdpProgressMonitor pm = IHdpCommon.API.createProgressMonitor(new HdpMonitor(monitor), msg);
				// A true result leaves the module publish state unchanged, waiting for a later
				// signal. A false result marks the modules UNKNOWN.
				boolean publishing = _serverLaunch.publishHdfsResources(resources, pm);
				if (!publishing) {
					_logger.log(HdpLogger.FINEST, "publishModule", "HDFS resources are not publishing");
					_delegate.setHdpModulePublishState(modules, IServer.PUBLISH_STATE_UNKNOWN);
				} else {
					_logger.log(HdpLogger.FINEST, "publishModule", "HDFS resources are publishing, wait for signal");
				}
			} catch (HdpException e) {
				_logger.log(HdpLogger.SEVERE, "publishModule", "Fail to publish HDFS resources, " + e.getMessage(), e);
				// The modules are marked UNKNOWN before the error is rethrown as a CoreException.
				_delegate.setHdpModulePublishState(modules, IServer.PUBLISH_STATE_UNKNOWN);
				throw HdpCoreUtil.toCoreException(e);
			}
		}
		_logger.log(HdpLogger.FINEST, "publishModule", "end");
	}

	public void setExitCode(int exitCode) {
		_exitCode = exitCode;
	}

	public int getExitCode() {
		return _exitCode;
	}

	private HdpServerDelegate getHdpServerDelegate() {
		// Looks up the server's HdpServerDelegate adapter with no progress monitor and casts the
		// result.
		return (HdpServerDelegate) _delegate.getServer().loadAdapter(HdpServerDelegate.class, null);
	}

	@Override
	public IHdpServerConfiguration getServerConfiguration() throws HdpException {
		_logger.log(HdpLogger.FINEST, "getServerConfiguration", "");
		return getHdpServerDelegate().getHdpServerConfiguration();
	}

	@Override
	public ILaunchConfiguration getLaunchConfiguration() throws HdpException {
		try {
			// Passing true asks the server to create its launch configuration if none exists yet.
			return _delegate.getServer().getLaunchConfiguration(true, null);
		} catch (CoreException e) {
			throw HdpCoreUtil.toHdpException(e);
		}
	}

	public boolean isServerStarted() {
		// Only STATE_STARTED counts as started. STARTING and STOPPING both return false, so
		// publishModule does not send anything to HDFS in those states.
		if (_delegate.getServer().getServerState() == IServer.STATE_STARTED) {
			return true;
		}
		return false;
	}

	public void setServerStarting(final String mode) {
		// Clears the restart flag and records the mode along with the new state. setServerStoping
		// does the same for STOPPING.
		_delegate.setHdpServerRestartState(false);
		_delegate.setHdpServerState(IServer.STATE_STARTING);
		_delegate.setHdpMode(mode);
	}

	public void setServerStoping(final String mode) {
		_delegate.setHdpServerRestartState(false);
		_delegate.setHdpServerState(IServer.STATE_STOPPING);
		_delegate.setHdpMode(mode);
	}

	public void setServerStarted() {
		_logger.log(HdpLogger.FINEST, "setServerStarted", "");
		// Also fires a service change event so listeners see the new state. Every set...ed method
		// below does this too.
		_delegate.setHdpServerState(IServer.STATE_STARTED);
		_delegate.fireServiceChangeEvent();
	}

	public void setServerStartedWithError() {
		_logger.log(HdpLogger.FINEST, "setServerStartedWithError", "");
		_delegate.setHdpServerState(IServer.STATE_STARTED);
		_delegate.fireServiceChangeEvent();
	}

	public void setServerStoped() {
		_logger.log(HdpLogger.FINEST, "setServerStoped", "");
		_logger.log(HdpLogger.FINEST, "setServerStoped", "_processListener is null");
		_delegate.setHdpServerState(IServer.STATE_STOPPED);
		_delegate.fireServiceChangeEvent();
	}

	/**
	 * Sets STATE_STARTED, the same as setServerStartedWithError, and not STATE_STOPPED.
	 */
	public void setServerStopedWithError() {
		_logger.log(HdpLogger.FINEST, "setServerStopedWithError", "");
		_delegate.setHdpServerState(IServer.STATE_STARTED);
		_delegate.fireServiceChangeEvent();
	}
	
	@Override
	public void terminateServer()
	{
		// Returns early when the server is already stopped. Otherwise it sets stopping before
		// terminating, and errors are logged, not thrown.
		if (_delegate.getServer().getServerState() == IServer.STATE_STOPPED) {
			return;
		}
		_logger.log(HdpLogger.FINEST, "terminateServer", "start");
		try {
			_delegate.setHdpServerState(IServer.STATE_STOPPING);
			final ILaunch launch = _delegate.getServer().getLaunch();
			if (launch != null) {
				_logger.log(HdpLogger.FINEST, "terminateServer", "launch terminate");
				launch.terminate();
			}
			// Sets STOPPED through setServerStoped, which also fires the service change event. If
			// terminate throws, this is skipped and the state stays STOPPING.
			this.setServerStoped();
		} catch (Exception e) {
			_logger.log(HdpLogger.SEVERE, "terminateServer", "Error to termiate server", e);
		} finally {
			_logger.log(HdpLogger.FINEST, "terminateServer", "end");
		}
	}
	
	@Override
	public void executeAction(final IHdpServerServiceBehaviour behaviour, final IHdpServerServiceBehaviour.Action action, final IHdpProgressMonitor monitor) throws HdpException {
		// behaviour may be null, in which case the service name is logged as null. action must not
		// be null because its toString is called.
		String serviceName = null;
		if (behaviour != null) {
			serviceName = behaviour.getServerServiceInfo().getRuntimeService().getServiceName();
		}

		_logger.log(HdpLogger.FINEST, "execute", "service: " + serviceName + " action: "
				+ action.toString());

		// Goes through getHdpServerLaunch so that a behaviour that was never initialized creates
		// its launch first.
		IHdpServerLaunch launch = getHdpServerLaunch();
		launch.executeAction(behaviour, action, monitor);
	}

	public void setupLaunch(final IHdpServerLaunch.LaunchType launchType, final IHdpServerServiceBehaviour behaviour, final IHdfsResources resources, final IHdpProgressMonitor monitor) throws HdpException {
		// A missing launch configuration is logged and the method returns without launching or
		// throwing.
		ILaunchConfiguration configuration = getLaunchConfiguration();
		if (configuration == null) {
			_logger.log(HdpLogger.SEVERE, "launchCommand", "end with launch configuration is null");
			return;
		}

		try {
			ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();

			// Runs the license check first. An expired license throws before any other attribute
			// is set or anything is launched.
			setupLaunchConfiguration(wc);

			wc.setAttribute("hdpLaunchType", launchType.toString());

			// Service is stored as "host:module:service"
			if (behaviour != null) {
				IHdpServerServiceInfo info = behaviour.getServerServiceInfo();
				// For example, host h1, runtime module m and service s are stored as h1:m:s.
				wc.setAttribute("hdpService", info.getHost() + ":"
						+ info.getServerModule().getRuntimeModule().getName() + ":"
						+ info.getRuntimeService().getServiceName());
			}
			if (resources != null) {
				List<String> list = new ArrayList<String>();
				// Copies the resource strings into a List because the list form of setAttribute
				// takes a List<String>.
				for (String res : resources.getResources()) {
					list.add(res);
				}
				wc.setAttribute("hdpHdfsResources", list);
			}
			
			IHdpMonitor hdpMonitor = null;
			IProgressMonitor progressMonitor = null;
			if (monitor != null) {
				hdpMonitor = monitor.getHdpMonitor();
			}
			// Uses the caller's IProgressMonitor only when the HDP monitor wraps one; otherwise it
			// falls back to a NullProgressMonitor.
			if (hdpMonitor != null) {
				Object obj = hdpMonitor.getObject();
				if (obj instanceof IProgressMonitor) {
					progressMonitor = (IProgressMonitor) obj;
				}
			}
			if (progressMonitor == null) {
				progressMonitor = new NullProgressMonitor();
			}
			// Launches the working copy directly in run mode, with all the attributes set above.
			wc.launch(ILaunchManager.RUN_MODE, progressMonitor);
		} catch (CoreException e) {
			throw HdpCoreUtil.toHdpException(e);
		}
	}

	@Override
	public void setupLaunchConfiguration(final ILaunchConfigurationWorkingCopy wc) throws HdpException {
		_logger.log(HdpLogger.FINEST, "setupLaunchConfiguration", "");

		IHdpServerConfiguration server = getServerConfiguration();
		
		IHdpRuntimeConfiguration rt = server.getRuntimeConfiguration();
		// The expired-license HdpException is built with status code 4 and a localized message.
		if (rt.getLicense().isExpired()) {
			_logger.log(HdpLogger.WARNING, "setupLaunchConfiguration", "Your license has been expired");
			String msg = MessageNLS.bind(Messages.HdpServerLaunch_license_expired, "");
			HdpStatus status = new HdpStatus(4, 0, msg, null);
			throw new HdpException(status);
		}
		
		IHdpLaunchConfiguration launchConfig = getServerConfiguration().getLaunchConfiguration();
		// Stores the launch configuration's properties under hdpLaunchConfigure. The server
		// configuration is fetched again for this.
		wc.setAttribute("hdpLaunchConfigure", launchConfig.getProperties());
	}

	@Override
	public IHdpServerLaunch getHdpServerLaunch() {
		// Lazily runs initialize with a NullProgressMonitor, which also sets the initial server
		// state.
		if (_serverLaunch == null) {
			initialize(new NullProgressMonitor());
		}
		return _serverLaunch;
	}
}
