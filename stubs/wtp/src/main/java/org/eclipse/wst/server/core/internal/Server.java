// Stand-in of the WTP server, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A saved server with its state, modules, delegate and behaviour delegate (both created on first
 * use). Its launch configuration carries the server id in the attribute {@link #ATTR_SERVER_ID}.
 */
public class Server extends Base implements IServer {
	public static final String ATTR_SERVER_ID = "server-id";

	protected final ServerType type;
	IRuntime runtime;
	IFolder configuration;
	final List<IModule> modules = new ArrayList<IModule>();
	private final List<IModule> published = new ArrayList<IModule>();
	private final Map<String, Integer> modulePublishStates = new HashMap<String, Integer>();
	private ServerDelegate delegate;
	private ServerBehaviourDelegate behaviour;
	private int serverState = STATE_UNKNOWN;
	private int publishState = PUBLISH_STATE_UNKNOWN;
	private boolean restartState;
	private String mode;

	Server(ServerType type) {
		this.type = type;
	}

	@Override
	public String getHost() {
		return getAttribute("hostname", null);
	}

	@Override
	public IRuntime getRuntime() {
		return runtime;
	}

	@Override
	public IServerType getServerType() {
		return type;
	}

	@Override
	public IFolder getServerConfiguration() {
		return configuration;
	}

	public IModule[] getModules() {
		return modules.toArray(new IModule[modules.size()]);
	}

	@Override
	public boolean isWorkingCopy() {
		return false;
	}

	@Override
	public IStatus canModifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
		return getDelegate().canModifyModules(add, remove);
	}

	@Override
	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(this))
			return this;
		ServerDelegate d = getDelegate();
		if (adapter.isInstance(d))
			return d;
		ServerBehaviourDelegate b = getBehaviourDelegate(monitor);
		return adapter.isInstance(b) ? b : null;
	}

	@Override
	public Object getAdapter(Class<?> adapter) {
		return loadAdapter(adapter, null);
	}

	synchronized ServerDelegate getDelegate() {
		if (delegate == null) {
			delegate = type.createDelegate();
			delegate.initialize(this);
		}
		return delegate;
	}

	synchronized ServerBehaviourDelegate getBehaviourDelegate(IProgressMonitor monitor) {
		if (behaviour == null) {
			behaviour = type.createBehaviourDelegate();
			behaviour.initialize(this, monitor);
		}
		return behaviour;
	}

	/** A working copy of this server; its save() writes it back here. */
	@Override
	public IServerWorkingCopy createWorkingCopy() {
		return new ServerWorkingCopy(type, this);
	}

	/** Takes the attributes, runtime, configuration folder and modules of a saved working copy. */
	synchronized void update(Server copy) {
		attributes.clear();
		attributes.putAll(copy.attributes);
		runtime = copy.runtime;
		configuration = copy.configuration;
		if (!modules.equals(copy.modules))
			publishState = PUBLISH_STATE_INCREMENTAL;
		modules.clear();
		modules.addAll(copy.modules);
		if (delegate != null)
			delegate.configurationChanged();
	}

	@Override
	public int getServerState() {
		return serverState;
	}

	/**
	 * This only stores the state, while WTP's server also fires a state change event to its
	 * listeners.
	 */
	public void setServerState(int state) {
		serverState = state;
	}

	@Override
	public int getServerPublishState() {
		return publishState;
	}

	public void setServerPublishState(int state) {
		publishState = state;
	}

	@Override
	public int getModulePublishState(IModule[] module) {
		// The state is keyed by the last module's id alone, so one child module under two parents
		// shares a state, while WTP keys the state by the whole module path.
		Integer state = modulePublishStates.get(module[module.length - 1].getId());
		return state == null ? PUBLISH_STATE_UNKNOWN : state;
	}

	public void setModulePublishState(IModule[] module, int state) {
		modulePublishStates.put(module[module.length - 1].getId(), state);
	}

	public void setServerRestartState(boolean state) {
		restartState = state;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public boolean shouldPublish() {
		return publishState != PUBLISH_STATE_NONE;
	}

	/**
	 * Publishes the server, then each module: added since the last publish, changed, or removed
	 * since then.
	 */
	@Override
	public IStatus publish(int kind, IProgressMonitor monitor) {
		try {
			ServerBehaviourDelegate b = getBehaviourDelegate(monitor);
			b.publish(kind, new IModule[0], ServerBehaviourDelegate.NO_CHANGE, monitor);
			for (IModule m : getModules())
				b.publish(kind, new IModule[] { m },
						published.contains(m) ? ServerBehaviourDelegate.CHANGED : ServerBehaviourDelegate.ADDED, monitor);
			for (IModule m : published)
				if (!modules.contains(m))
					b.publish(kind, new IModule[] { m }, ServerBehaviourDelegate.REMOVED, monitor);
			published.clear();
			published.addAll(modules);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		}
	}

	@Override
	public ILaunchConfiguration getLaunchConfiguration(boolean create, IProgressMonitor monitor) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType launchType = manager.getLaunchConfigurationType(type.getLaunchConfigId());
		for (ILaunchConfiguration c : manager.getLaunchConfigurations(launchType))
			if (getId().equals(c.getAttribute(ATTR_SERVER_ID, (String) null)))
				return c;
		if (!create)
			return null;
		ILaunchConfigurationWorkingCopy wc = launchType.newInstance(null, manager.generateLaunchConfigurationName(getName()));
		wc.setAttribute(ATTR_SERVER_ID, getId());
		getBehaviourDelegate(monitor).setupLaunchConfiguration(wc, monitor);
		return wc.doSave();
	}

	@Override
	public ILaunch getLaunch() {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			ILaunchConfiguration c = launch.getLaunchConfiguration();
			try {
				if (!launch.isTerminated() && c != null && getId().equals(c.getAttribute(ATTR_SERVER_ID, (String) null)))
					return launch;
			} catch (CoreException e) {
				// a configuration that can't be read isn't this server's
			}
		}
		return null;
	}

	@Override
	public void delete() {
		// This only drops the server from the in-memory list, while WTP also deletes the server's
		// stored data.
		Registry.servers.remove(this);
	}

	/** Adds and removes modules, after the delegate has. */
	void changeModules(IModule[] add, IModule[] remove) {
		if (remove != null)
			modules.removeAll(Arrays.asList(remove));
		if (add != null)
			for (IModule m : add)
				if (!modules.contains(m))
					modules.add(m);
		publishState = PUBLISH_STATE_INCREMENTAL;
	}
}
