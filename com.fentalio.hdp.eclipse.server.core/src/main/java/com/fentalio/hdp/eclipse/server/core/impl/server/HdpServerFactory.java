/*
 * Creates the package's implementations behind the plugin's internal interfaces, so callers depend
 * only on the interface types. Each method builds a new object on every call, passes its arguments
 * straight to the constructor and keeps no reference to it.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.core.internal.server.AbstractLaunchConfigurationDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpRuntimeDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpRuntimeSetup;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerBehaviourEx;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerDelegate;
import com.fentalio.hdp.eclipse.server.core.internal.server.IHdpServerSetup;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;

public class HdpServerFactory {

	public static IHdpRuntimeDelegate createHdpRuntimeDelegate(
			IRuntimeWorkingCopy workingCopy, IRuntime runtime, IHdpRuntimeSetup runtimeSetup) {
		return new HdpRuntimeDelegateImpl(workingCopy, runtime, runtimeSetup);
	}
	
	public static IHdpServerDelegate createHdpServerDelegate(IServerWorkingCopy workingCopy,
			IServer server, IHdpServerSetup serverSetup) {
		return new HdpServerDelegateImpl(workingCopy, server, serverSetup);
	}
	
	public static IHdpShellLogWriter createHdpShellLogWriter() {
		return new ShellConsoleWriter();
	}
	
	/**
	 * ServerLaunchDelegate is package-private, so this is how code outside the package obtains
	 * one; the returned delegate still needs setHdpServerLaunch before launch does anything.
	 */
	public static AbstractLaunchConfigurationDelegate createLaunchConfigurationDelegate() {
		return new ServerLaunchDelegate();
	}
	
	public static IHdpServerBehaviourEx createHdpServerBehaviour(IHdpServerBehaviourDelegate delegate) {
		return new HdpServerBehaviour(delegate);
	}
}
