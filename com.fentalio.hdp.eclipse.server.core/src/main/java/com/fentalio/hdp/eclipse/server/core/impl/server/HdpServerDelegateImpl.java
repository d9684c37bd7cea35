/*
 * Backs an Eclipse WTP server for a Hadoop ecosystem. It lazily loads a server configuration
 * working copy and an HDFS module list from the server's configuration folder, then validates,
 * deploys and saves them through the engine, and records which HDFS modules are attached.
 * getHdpServerConfigurationWorkingCopy caches the loaded copy in a field. configurationChanged
 * clears that field, and load and importRuntimeConfiguration fill it through loadConfiguration.
 * saveConfiguration reads the field directly and returns early while it is null. loadConfiguration
 * also sets hdfsConfigPath and hdfsConfiguration, so module changes and the HDFS save step need a
 * prior successful load.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpServerConfigurationException;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.core.HdpCoreUtil;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerSetup;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntime;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.server.core.FacetUtil;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.ServerType;

/**
 * Hdp Server Delegate Implementation
 */
class HdpServerDelegateImpl implements IHdpServerDelegate
{
	/** the logger */
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpServerDelegateImpl.class);
	/** the server working copy */
	private IServerWorkingCopy workingCopy;
	/** the server */
	private IServer server;
	/** the HDP runtime configuration */
	private IHdpRuntimeConfiguration runtimeConfiguration;
	/** the server configuration */
	private IHdpServerConfigurationWorkingCopy serverConfigWorkingCopy;
	/** the server configuration setup */
	private IHdpServerSetup serverSetup;
	/** the HDFS configuration path */
	private String hdfsConfigPath;
	/** the HDFS modules configuration */
	private HdfsModuleConfiguration hdfsConfiguration;
	
	/**
	 * Constructor HdpServerDelegateImpl
	 * @param workingCopy the server working copy
	 * @param server the server
	 * @param serverSetup the server setup
	 */
	HdpServerDelegateImpl(IServerWorkingCopy workingCopy, IServer server, IHdpServerSetup serverSetup)
	{
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");

		// Only references are stored here. Nothing is loaded until the first call to
		// getHdpServerConfigurationWorkingCopy.
		this.server = server;
		this.workingCopy = workingCopy;
		this.serverSetup = serverSetup;
	}

	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getHdpServerConfiguration()
	 */
	@Override
	public IHdpServerConfiguration getHdpServerConfiguration()
	{
		// Returns the same cached object as the working-copy getter, so both views share one
		// instance and both are null when loading failed.
		return getHdpServerConfigurationWorkingCopy();
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getHdpServerConfigurationWorkingCopy()
	 */
	@Override
	public IHdpServerConfigurationWorkingCopy getHdpServerConfigurationWorkingCopy()
	{
		logger.log(HdpLogger.FINEST, "getHdpServerConfiguration", "");
		
		// The cached copy is reused until configurationChanged clears it. A failed load leaves it
		// null, so every later call tries to load again.
		if (serverConfigWorkingCopy != null)
			return serverConfigWorkingCopy;
		
		try
		{
			// When the server has no configuration folder, nothing is loaded and null is returned.
			IFolder folder = server.getServerConfiguration();
			if (folder == null)
				logger.log(HdpLogger.SEVERE, "getHdpServerConfiguration", "Error: configuration folder is null");
			else
			{
				logger.log(HdpLogger.FINEST, "getHdpServerConfiguration", "folder:  " + folder.getFullPath());
				// load assigns serverConfigWorkingCopy, hdfsConfigPath and hdfsConfiguration as
				// side effects, and the return below reads the first of these.
				load(folder);
			}
		}
		catch (CoreException ce)
		{
			// A load failure is logged at FINEST only and not rethrown; the caller simply gets
			// null back.
			logger.log(HdpLogger.FINEST, "getHdpServerConfiguration", "Fail to load configuration:  " + ce.getMessage(), ce);
		}
		
		return serverConfigWorkingCopy;
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getHdpHdfsResourceConfiguration()
	 */
	@Override
	public IHdpHdfsResourceConfiguration getHdpHdfsResourceConfiguration()
	{
		// Stays null until loadConfiguration has run. configurationChanged does not reset it, so
		// it keeps the last loaded module list until the next load replaces it.
		return hdfsConfiguration;
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#configurationChanged()
	 */
	@Override
	public void configurationChanged()
	{
		logger.log(HdpLogger.FINEST, "configurationChanged", "");
		
		// Only the server configuration cache is dropped. The runtime configuration and the HDFS
		// fields keep their values until the next load replaces the HDFS ones.
		serverConfigWorkingCopy = null;
	}
	
	@Override
	public IStatus setupExternalCluster(String searchDir)
	{
		// Loads the working copy first when the cache is empty.
		HdpStatus status = IHdpEngine.API.setupExternalCluster(getHdpServerConfigurationWorkingCopy(), searchDir);
		// Converts the engine's HdpStatus into an Eclipse IStatus for the caller.
		return HdpCoreUtil.toStatus(status);
	}

	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#validate()
	 */
	@Override
	public IStatus validate()
	{
		// Loads the working copy first when the cache is empty.
		IHdpRuntimeConfiguration rtc = getHdpServerConfigurationWorkingCopy().getRuntimeConfiguration(); 
		// An external cluster needs only an init script. Returning null here means no problem was
		// found, and the engine's validateServer check below is not reached on this path.
		if (rtc.getInstallType().isExternalCluster())
		{
			if (serverConfigWorkingCopy.getExternalClusterInitScript() == null)
			{
				logger.log(HdpLogger.WARNING, "validate", "External Cluster Server does not setup");
				return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					Messages.HdpServerDelegate_ExternalClusterNotSetup, null);
			}
			return null;
		}
		else
		{
			// For local installs, each non-optional service component of a service module must
			// have at least one host. The first one with an empty host array stops the scan with
			// an error naming its module and component, before the engine is consulted.
			for (IHdpServerModule module : serverConfigWorkingCopy.getServerModules())
			{
				// check the module type
				IHdpRuntimeModule rm = module.getRuntimeModule();
				if (rm.isService())
				{
					// check the module service
					for (IHdpServerComponent sc : module.getServerComponents())
					{
						if (sc.isService())
						{
							// check the required service
							if (!sc.getRuntimeService().isOptional())
							{
								// Only an empty array counts as "not set up". For example, a
								// required component with hosts {} fails, while one host is enough
								// to pass.
								String[] hosts = sc.getServerHosts();
								if (hosts.length == 0)
								{
									logger.log(HdpLogger.WARNING, "validate", rm.getDescription() + " " + sc.getComponentDescription() + " does not setup");
									return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
										NLS.bind(Messages.HdpServerDelegate_ServerComponentNotSetup, rm.getDescription(), sc.getComponentDescription()), null);
								}
							}
						}
					}
				}
			}
		}
		
		// Reached only when every required component has a host. The engine then runs its own
		// checks.
		HdpStatus status = IHdpEngine.API.validateServer(serverConfigWorkingCopy);
		return HdpCoreUtil.toStatus(status);
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#importRuntimeConfiguration(org.eclipse.wst.server.core.IRuntime, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void importRuntimeConfiguration(IRuntime runtime, IProgressMonitor monitor) throws CoreException
	{
		logger.log(HdpLogger.FINEST, "importRuntimeConfiguration", "");
		
		// A null runtime just drops the cached configuration, so the next getter call reloads it
		// through the server's own runtime.
		if (runtime == null)
			serverConfigWorkingCopy = null;
		else
		{
			// getLocation is dereferenced outside the try below, so a failure here is not wrapped
			// into the CoreException that the catch builds.
			IFolder folder = server.getServerConfiguration();
			logger.log(HdpLogger.FINEST, "importFromPath", "importFromPath config folder: " + folder.getLocation().toString());
			try
			{
				// The runtime passed in supplies the configuration that is loaded, while the
				// location that is logged comes from the server's current runtime.
				IHdpRuntime hdpRuntime = (IHdpRuntime) runtime.loadAdapter(IHdpRuntime.class, monitor);
				IPath path = server.getRuntime().getLocation();
				if (path == null)
					logger.log(HdpLogger.FINEST, "load", "Runtime location is null");
				else
					logger.log(HdpLogger.FINEST, "load", "Runtime location: " + path.toString());
				loadConfiguration(hdpRuntime, folder);
			}
			catch (Exception e)
			{
				// Any failure, including a ClassCastException from the adapter or a configuration
				// exception, clears the cache so a half-built copy is not kept. It is then
				// reported as a CoreException carrying the folder and the cause's message.
				serverConfigWorkingCopy = null;
				logger.log(HdpLogger.WARNING, "importFromPath", "Could not load configuration from " + folder.toString(), e);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpConfigurationXml_errorCouldNotLoadConfiguration, new String[] { "Hadoop Ecosystem", folder.toString(), e.getMessage() }), e));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#saveConfiguration(boolean, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void saveConfiguration(final boolean local, boolean publish, IProgressMonitor monitor) throws CoreException
	{
		logger.log(HdpLogger.FINEST, "saveConfiguration", "");
		
		// Nothing has been loaded yet, so nothing is deployed or written, and no error is raised.
		if (serverConfigWorkingCopy == null)
		{
			logger.log(HdpLogger.FINEST, "saveConfiguration", "_configuration is null");
			return;
		}
		
		// check license
		IHdpRuntimeConfiguration runtimeConfiguration = serverConfigWorkingCopy.getRuntimeConfiguration();
		// This local variable shadows the runtimeConfiguration field. The license check comes
		// first, so an expired license blocks deployment and any file writes.
		if (runtimeConfiguration.getLicense().isExpired())
		{
			logger.log(HdpLogger.WARNING, "saveConfiguration", "Your license has been expired");
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
				Messages.HdpServerDelegate_errorLicenseExpired, null));
		}
		
		// check the host name
		String serverHostname = server.getHost();
		if (!(serverHostname.equals("localhost") || serverHostname.equals("0.0.0.0")))
		{
			// get local host name
			String localHostname;
			try
			{
				localHostname = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e)
			{
				logger.log(HdpLogger.WARNING, "saveConfiguration", "Hadoop Ecosystem currently only support localhost or current computer host name: ", e);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpServerDelegate_errorHostname, e.getMessage()), null));
			}
			
			if (!serverHostname.equals(localHostname))
			{
				logger.log(HdpLogger.WARNING, "saveConfiguration", "Hadoop Ecosystem currently only support localhost or current computer host name: " + localHostname);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpServerDelegate_errorHostname, localHostname), null));
			}
		}
		serverConfigWorkingCopy.setLocalHostname(serverHostname);
		
		// check path name
		IFolder folder = server.getServerConfiguration();
		File dir = folder.getLocation().toFile();
		
		// the parent of the configuration folder
		dir = dir.getParentFile();

		// check path
		String absoluteDir = dir.getAbsolutePath();
		// The parent of the configuration folder must contain no space. For example, a
		// configuration folder "/my ws/Servers/Hadoop_Ecosystem_1" gives "/my ws/Servers", which
		// is rejected.
		if (absoluteDir.indexOf(' ') >= 0)
		{
			logger.log(HdpLogger.WARNING, "retrieveInstanceDirectory", "Workspace path, project path must not have SPACE character, " + absoluteDir);
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
				NLS.bind(Messages.HdpServerDelegate_errorSpaceInPath, absoluteDir), null));
		}

		// check name
		String serverName = server.getName();
		// A server name such as "Hadoop Ecosystem 1" is rejected in the same way.
		// "Hadoop_Ecosystem_1" passes.
		if (serverName.indexOf(' ') >= 0)
		{
			logger.log(HdpLogger.WARNING, "saveConfiguration", "Workspace path, Project or Server Name must not have SPACE character, " + serverName);
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
				NLS.bind(Messages.HdpServerDelegate_errorSpaceInSeverName, serverName), null));
		}
		
		// progress monitor
		final IHdpProgressMonitor hdpMonitor = IHdpCommon.API.createProgressMonitor(new HdpMonitor(monitor), "Setup Server");
		try
		{
			// Item weights are 100 each, except the deploy step at 800, for 1300 in all. The ids
			// given here are the ones later passed to monitorLine.
			hdpMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("init", "Initialize", 100));
			hdpMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("init_setup", "Initialize Setup Servers", 100));
			hdpMonitor.setReplaceItem(IHdpCommon.API.createProgressMonitorItem("setup_servers", "Setup Servers", 800));
			hdpMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("save_configuration", "Save configuration", 100));
			hdpMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("hdfs_configuration", "Save HDFS configuration", 100));
			hdpMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("check_service", "Check services", 100));

			try
			{
				logger.log(HdpLogger.FINEST, "saveConfiguration", "deployServer start");
				hdpMonitor.monitorLine("init");
				
				// make and setup server
				class Task extends AsyncStatusTask
				{
					@Override
					public final HdpStatus execute() throws Exception
					{
						// local and hdpMonitor are final so the local class can capture them.
						// serverConfigWorkingCopy is read from the field only when the task runs.
						return IHdpEngine.API.deployServer(local, serverConfigWorkingCopy, hdpMonitor);
					}
				};
				Task task = new Task();
				
				// Once execute returns, the task holds either a captured exception or a status. A
				// captured exception is rethrown so it reaches the catch blocks below: a
				// CoreException passes through unchanged, and anything else is wrapped with the
				// local config file path.
				hdpMonitor.execute(task);
				
				Exception ex = task.getException();
				if (ex != null)
					throw ex;
				
				IStatus status = HdpCoreUtil.toStatus(task.getStatus());
				// error
				logger.log(HdpLogger.FINEST, "saveConfiguration", "deployServer end");
				// Only ERROR severity aborts. A null status or a warning goes on to save the
				// configuration files.
				if (status != null && (status.getSeverity() == IStatus.ERROR))
				{
					logger.log(HdpLogger.WARNING, "saveConfiguration", "deployServer error: " + status.getMessage());
					throw new CoreException(status);
				}
				
				logger.log(HdpLogger.FINEST, "saveConfiguration", "save configuration start");
				// save the configuration files
				serverConfigWorkingCopy.save(publish);
				// Reached only after deployment succeeded and the configuration was saved with the
				// publish flag.
				hdpMonitor.monitorLine("save_configuration");
				logger.log(HdpLogger.FINEST, "saveConfiguration", "save configuration end");
			}
			catch (CoreException ex)
			{
				// A CoreException is logged and rethrown as is, so its original status reaches the
				// caller.
				logger.log(HdpLogger.SEVERE, "saveServer", "Fail to save server, " + ex.getMessage(), ex);
				throw ex;
			}
			catch (Throwable t)
			{
				logger.log(HdpLogger.SEVERE, "saveServer", "Fail to save server configuration file", t);
				// getLocalServerConfigFile may return null, and then the message shows a null
				// path.
				File f = serverConfigWorkingCopy.getLocalServerConfigFile();
				String configFilePath = null;
				if (f != null)
					configFilePath = f.getAbsolutePath();
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpConfigurationXml_errorCouldNotSaveConfiguration, new String[] { "Hadoop Ecosystem Server", configFilePath, t.getLocalizedMessage() }), t));
			}
			
			// The HDFS module list is written after the server configuration. This relies on
			// loadConfiguration having set hdfsConfiguration and hdfsConfigPath.
			try
			{
				// save hdfs configuration
				hdfsConfiguration.saveModules(hdfsConfigPath);
				hdpMonitor.monitorLine("hdfs_configuration");
			}
			catch (Exception ex)
			{
				logger.log(HdpLogger.SEVERE, "saveConfiguration", "Fail to save hdfs configuration file", ex);
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
					NLS.bind(Messages.HdpConfigurationXml_errorCouldNotSaveConfiguration, new String[] { "Hadoop Ecosystem Server", hdfsConfigPath, ex.getLocalizedMessage() }), ex));
			}
			
			try
			{
				// check service
				IHdpServerBehaviourDelegate hbd = (IHdpServerBehaviourDelegate) server.loadAdapter(IHdpServerBehaviourDelegate.class, null);
				// The adapter is looked up without a monitor. With no behaviour delegate, the
				// service check is skipped but the step still reports progress.
				if (hbd != null)
				{
					// With services configured, a Refresh action runs through the behaviour
					// delegate. Without services, the server state is set to unknown.
					if (serverConfigWorkingCopy.hasServices())
					{
						logger.log(HdpLogger.FINEST, "saveConfiguration", "refresh services");
						IHdpServerServiceBehaviour.Action action = IHdpServerServiceBehaviour.Action.Refresh;
						hbd.executeAction(null, action, hdpMonitor);
					}
					else
					{
						logger.log(HdpLogger.FINEST, "saveConfiguration", "no service");
						hbd.setHdpServerState(IServer.STATE_UNKNOWN);
					}
				}
				else
					logger.log(HdpLogger.FINEST, "saveConfiguration", "hdpServerBehaviourDelegate is null");
				
				hdpMonitor.monitorLine("check_service");
			}
			catch (Throwable t)
			{
				logger.log(HdpLogger.SEVERE, "saveConfiguration", "Fail to check service", t);
				// The error for a failed service check names hdfsConfigPath as its file.
				throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
						NLS.bind(Messages.HdpConfigurationXml_errorCouldNotSaveConfiguration, new String[] { "Hadoop Ecosystem Server", hdfsConfigPath, t.getLocalizedMessage() }), t));
			}
		}
		finally
		{
			// Runs on every exit after the progress monitor is created, including thrown
			// CoreExceptions. Failures from the earlier precondition checks never reach here.
			hdpMonitor.monitorDone();
		}
	}

	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#setDefaults()
	 */
	@Override
	public void setDefaults()
	{
		logger.log(HdpLogger.FINEST, "setDefaults", "");
		
		String hostname = null;
		Map<String, String> env = System.getenv();
		if (env.containsKey("COMPUTERNAME"))
			hostname = env.get("COMPUTERNAME");
		else if (env.containsKey("HOSTNAME"))
			hostname = env.get("HOSTNAME");
		
		if (hostname == null)
		{
			logger.log(HdpLogger.FINEST, "setDefaults", "Cannot find host name from environment");
			try
			{
				InetAddress addr = InetAddress.getLocalHost();
				hostname = addr.getHostName();
			}
			catch (Exception e)
			{
				logger.log(HdpLogger.FINEST, "setDefaults", "Cannot find host name from InetAddress");
			}
		}

		hostname = "localhost";
		// These attributes and the host name go into serverSetup by key, not onto the server
		// directly.
		serverSetup.setAttribute("auto-publish-setting", 3);
		serverSetup.setAttribute("auto-publish-time", 5);
		serverSetup.setAttribute("start-timeout", 1800);
		serverSetup.setAttribute("stop-timeout", 600);
		serverSetup.setAttribute("hostname", hostname);
		
		// Hadoop_Ecosystem_1, Hadoop_Ecosystem_2,...
		String name = "Hadoop_Ecosystem_";
		// The new name is one above the highest numeric suffix. For example, existing
		// "Hadoop_Ecosystem_1", "Hadoop_Ecosystem_3" and "Hadoop_Ecosystem_x" give
		// "Hadoop_Ecosystem_4". Gaps are not reused.
		int highestSuffix = 0;
		IServer[] servers = ServerCore.getServers();
		// The loop variable shadows the server field, so inside the loop server means each
		// registered server in turn.
		for (IServer server : servers)
		{
			if (server.getServerType() == null)
				continue;
			
			String typeId = server.getServerType().getId();
			if (typeId == null)
				continue;
			
			// Only servers whose type id starts with this prefix are counted. Same-named servers
			// of other types are ignored.
			if (typeId.startsWith("com.fentalio.hdp.eclipse.server"))
			{
				String serverName = server.getName();
				if (serverName.startsWith(name))
				{
					String suffix = serverName.substring(name.length());
					// A bare "Hadoop_Ecosystem_" has an empty suffix and is skipped. A non-numeric
					// suffix throws NumberFormatException, which the empty catch ignores. A zero
					// or negative suffix parses but never raises highestSuffix.
					if (suffix.length() != 0)
					{
						try
						{
							int suffixNumber = Integer.parseInt(suffix);
							if (suffixNumber > highestSuffix)
							{
								highestSuffix = suffixNumber;
							}
						}
						catch (Throwable t)
						{
						}
					}
				}
			}
		}
		
		name = name + (highestSuffix + 1);
		serverSetup.setAttribute("name", name);
		logger.log(HdpLogger.FINEST, "setDefaults", "set serverName=" + name);
		
		// Back outside the loop, server again refers to the field.
		IFolder folder = server.getServerConfiguration();
		// With no configuration folder yet, a folder handle named after the generated server name
		// is taken from the WTP servers project and set on the working copy.
		if (folder == null)
		{
			try
			{
				IProject project = ServerType.getServerProject();
				folder = project.getFolder(name);
				workingCopy.setServerConfiguration(folder);
				logger.log(HdpLogger.FINEST, "setDefaults", "set ServerConfiguration=" + folder.toString());
			}
			catch (CoreException e)
			{
				logger.log(HdpLogger.SEVERE, "setDefaults", "Fail to set configuration folder: " + e.getMessage(), e);
			}
		}
		else
			logger.log(HdpLogger.FINEST, "setDefaults", "ServerConfiguration=" + folder.toString());
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#canModifyModules(org.eclipse.wst.server.core.IModule[], org.eclipse.wst.server.core.IModule[])
	 */
	@Override
	public IStatus canModifyModules(IModule[] add, IModule[] remove)
	{
		logger.log(HdpLogger.FINEST, "canModifyModules", "");
		
		// Only additions are checked. Removals, and a null add array, always yield OK.
		if (add != null)
		{
			for (int i = 0; i < add.length; i++)
			{
				// Every added module must have the type id fentalio.hdp.hdfs. The first one that
				// does not rejects the whole batch.
				IModuleType moduleType = add[i].getModuleType();
				
				// check Hadoop Ecosystem HDFS module
				if (!"fentalio.hdp.hdfs".equals(moduleType.getId()))
				{
					logger.log(HdpLogger.FINEST, "canModifyModules", "module type is not fentalio.hdp.hdfs");
					return new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
						Messages.HdpServerDelegate_errorHdfsModulesOnly, null);
				}
				
				// check project module
				if (add[i].getProject() != null)
				{
					logger.log(HdpLogger.FINEST, "canModifyModules", "has project modeule");
					// Modules backed by a project must also pass FacetUtil's facet check against
					// this server. A non-OK status is returned unchanged.
					IStatus status = FacetUtil.verifyFacets(add[i].getProject(), server);
					if (status != null && !status.isOK())
					{
						logger.log(HdpLogger.FINEST, "canModifyModules", "Not found facet");
						return status;
					}
				}
				
			}
		}
		
		return Status.OK_STATUS;
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#modifyModules(org.eclipse.wst.server.core.IModule[], org.eclipse.wst.server.core.IModule[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException
	{
		logger.log(HdpLogger.FINEST, "modifyModules", "");
		
		// The batch is checked with canModifyModules before any module is touched, so a rejected
		// batch leaves the HDFS list unchanged.
		IStatus status = canModifyModules(add, remove);
		if (status != null && status.isOK())
		{
			// remove modules from the HDFS configuration
			if (remove != null)
			{
				// Removals are applied before additions, and the whole list is then saved once to
				// hdfsConfigPath.
				for (IModule r : remove)
				{
					logger.log(HdpLogger.FINEST, "modifyModules", "remove class:" + r.getClass().getName());
					if (r != null)
						hdfsConfiguration.removeModule(r);
				}
			}
	
			// add modules to the HDFS configuration
			if (add != null)
			{
				for (IModule a : add)
				{
					logger.log(HdpLogger.FINEST, "modifyModules", "add class:" + a.getClass().getName());
					if (a != null)
						hdfsConfiguration.addModule(a);
				}
			}

			// save
			hdfsConfiguration.saveModules(hdfsConfigPath);
		}
		else
			throw new CoreException(status);
	}

	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getRootModules(org.eclipse.wst.server.core.IModule)
	 */
	@Override
	public IModule[] getRootModules(IModule module) throws CoreException
	{
		logger.log(HdpLogger.FINEST, "getRootModules", "");
		
		IModuleType mt = module.getModuleType();
		// Only HDFS modules are returned, each as its own single root. Any other module type gets
		// null.
		if ("fentalio.hdp.hdfs".equals(mt.getId()))
		{
			// Reuses the type and facet checks from canModifyModules, and a failing status is
			// thrown as a CoreException.
			IStatus status = canModifyModules(new IModule[]{module}, null);
			if (status != null && !status.isOK())
				throw new CoreException(status);
			return new IModule[] {module};
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getHdpRuntimeConfiguration()
	 */
	@Override
	public IHdpRuntimeConfiguration getHdpRuntimeConfiguration()
	{
		logger.log(HdpLogger.FINEST, "getHdpRuntimeConfiguration", "");
		
		// The value is cached after the first successful lookup. While the server has no runtime,
		// null is returned and nothing is cached, so a later call tries again.
		if (runtimeConfiguration == null)
		{
			if (server.getRuntime() == null)
			{
				logger.log(HdpLogger.FINEST, "getHdpRuntimeConfiguration", "return null");
				return null;
			}
			
			runtimeConfiguration = serverSetup.getHdpRuntimeConfiguration();
		}
		
		return runtimeConfiguration;
	}
	
	/* (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate#getServerServiceBehaviours(boolean)
	 */
	@Override
	public IHdpServerServiceBehaviour[] getServerServiceBehaviours(boolean force)
	{
		logger.log(HdpLogger.FINEST, "getServerServiceBehaviours", "start");
		
		// retrieve the status of the hosts and services
		Map<String, IHdpServerServiceBehaviour.Status> props = null;
		try
		{
			// force is passed straight to the engine. If the call fails or returns null, props
			// stays null and each service status falls back to the host-based default below.
			props = IHdpEngine.API.getServerServiceBehaviourProperties(getHdpServerConfigurationWorkingCopy(), force);
			if (props == null)
				throw new Exception("props == null");
		}
		catch (Exception e)
		{
			logger.log(HdpLogger.SEVERE, "getServerServiceBehaviours", "Fail to retrieve service properties", e);
		}
		
		// The delegate is dereferenced for each service in the loop below.
		IHdpServerBehaviourDelegate behaviourDelegate = (IHdpServerBehaviourDelegate) server.loadAdapter(IHdpServerBehaviourDelegate.class, null);
		List<IHdpServerServiceBehaviour> serviceBehaviours = new ArrayList<IHdpServerServiceBehaviour>();
		for (IHdpServerServiceInfo serviceInfo : getHdpServerConfigurationWorkingCopy().getServerServiceInfos())
		{
			String host = serviceInfo.getHost();
			// Service infos without a host are left out of the result, so the array may be shorter
			// than the list of service infos.
			if (host == null)
				continue;
			
			// get status of program
			IHdpServerModule serverModule = serviceInfo.getServerModule();
			IHdpRuntimeModule runtimeModule = serverModule.getRuntimeModule();
			String service = serviceInfo.getRuntimeService().getServiceName();
			// For example, host "h1", module "m" and service "s" give the key "h1:m:s". The host's
			// own status is stored under "h1:hoststatus".
			String key = host + ":" + runtimeModule.getName() + ":" + service;
			IHdpServerServiceBehaviour.Status hostStatus = props != null ? props.get(host + ":hoststatus") : null;
			logger.log(HdpLogger.FINEST, "getServerServiceBehaviours", "host: " + host + ", status: " + hostStatus);
			
			IHdpServerServiceBehaviour.Status serviceStatus = IHdpServerServiceBehaviour.Status.unknown;
			// The default is stopped when the host reports started or stopped, and unknown
			// otherwise. An entry for the key overrides the default; for example, host started
			// with no "h1:m:s" entry gives stopped.
			if (hostStatus == IHdpServerServiceBehaviour.Status.started || hostStatus == IHdpServerServiceBehaviour.Status.stopped)
				serviceStatus = IHdpServerServiceBehaviour.Status.stopped; // initial status as stopped
			if (props != null)
			{
				if (props.containsKey(key))
				{
					serviceStatus = props.get(key);
					logger.log(HdpLogger.FINEST, "getServerServiceBehaviours", "key: " + key + ", status:" + serviceStatus);
				}
				else
					logger.log(HdpLogger.FINEST, "getServerServiceBehaviours", "key: " + key + ", status is null");
			}
			
			// create service behaviour
			IHdpServerServiceBehaviour serviceBehaviour = IHdpEngine.API.createServerServiceBehaviour(serviceInfo, behaviourDelegate.getHdpServerBehaviour(), serviceStatus);
			serviceBehaviours.add(serviceBehaviour);
		}
		logger.log(HdpLogger.FINEST, "getServerServiceBehaviours", "end with: " + serviceBehaviours.size());
		return serviceBehaviours.toArray(new IHdpServerServiceBehaviour[serviceBehaviours.size()]);
	}

	/**
	 * Load from configuration folder.
	 * 
	 * @param folder the configuration folder
	 *
	 * @throws CoreException if the configuration cannot be read for any reason
	 */
	private void load(IFolder folder) throws CoreException
	{
		// getLocation is dereferenced before the try, so a failure there is not wrapped in the
		// CoreException below.
		logger.log(HdpLogger.FINEST, "load", "load folder: " + folder.getLocation().toString());
		try
		{
			// A server without a runtime throws NullPointerException here, which the catch below
			// turns into a CoreException.
			IHdpRuntime hdpRuntime = (IHdpRuntime) server.getRuntime().loadAdapter(IHdpRuntime.class, new NullProgressMonitor());
			IPath runtimeLocation = server.getRuntime().getLocation();
			if (runtimeLocation == null)
				logger.log(HdpLogger.FINEST, "load", "Runtime location is null");
			else
				logger.log(HdpLogger.FINEST, "load", "Runtime location: " + runtimeLocation.toString());
			loadConfiguration(hdpRuntime, folder);
		}
		catch (Exception e)
		{
			// Clears any copy that loadConfiguration created before it failed, so the getter sees
			// null and retries next time.
			serverConfigWorkingCopy = null;
			logger.log(HdpLogger.WARNING, "load", "Could not load configuration from " + folder.toString(), e);
			throw new CoreException(new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
				NLS.bind(Messages.HdpConfigurationXml_errorCouldNotLoadConfiguration, new String[] { "Hadoop Ecosystem", folder.toString(), e.getMessage() }), e));
		}
	}

	/**
	 * Load configuration.
	 * 
	 * @param hdpRuntime the hdp runtime
	 * @param folder the configuration folder
	 * 
	 * @throws CoreException if the configuration cannot be read for any reason
	 * @throws HdpServerConfigurationException the server configuration exception
	 */
	private void loadConfiguration(IHdpRuntime hdpRuntime, IFolder folder) throws CoreException, HdpServerConfigurationException
	{
		// load from a resource
		IPath path = folder.getLocation();
		
		// A fresh configuration replaces the cached copy before its load runs, which is why both
		// callers reset the field to null on failure.
		serverConfigWorkingCopy = IHdpCommon.API
			.createServerConfiguration(hdpRuntime.getHdpRuntimeConfiguration());
		
		// get raw directory
		IFolder configFolder = server.getServerConfiguration();
		// The directory is taken from the server's configuration folder, not from the folder
		// parameter. For example, "/ws/Servers/Hadoop_Ecosystem_1" gives the settings directory
		// "/ws/Servers/.settings".
		File dir = configFolder.getLocation().toFile();
		
		// the parent of the configuration folder
		dir = dir.getParentFile();

		logger.log(HdpLogger.FINEST, "getServerDirectory", "server directory: " + dir.getAbsolutePath());

		File settingsDir = new File(dir, ".settings");
		// The server's current host and name are read at load time. A rename or host change only
		// takes effect after configurationChanged and a reload.
		serverConfigWorkingCopy.load(server.getHost(), server.getName(), settingsDir, path.toFile());
		
		// For example, the module list is stored at "/ws/Servers/Hadoop_Ecosystem_1/hdp_hdfs.xml".
		// Each load builds a new HdfsModuleConfiguration, which discards any in-memory module
		// changes that were not saved.
		hdfsConfigPath = path.append("hdp_hdfs.xml").toOSString();
		this.hdfsConfiguration = new HdfsModuleConfiguration();
		hdfsConfiguration.loadModules(hdfsConfigPath);
	}

}
