/*
 * Server behaviour contract that adds setup steps to IHdpServerBehaviour. It covers
 * initialization, filling in and returning a launch configuration, and publishing a module path
 * with WTP kind and delta codes.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IModule;

public interface IHdpServerBehaviourEx extends IHdpServerBehaviour {
	
	public void initialize(IProgressMonitor monitor);
	
	public void setupLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy) throws HdpException;
	
	public ILaunchConfiguration getLaunchConfiguration() throws HdpException;
	
	/**
	 * The module array is the path from a root module down to the module being published.
	 */
	public void publishModule( final int kind, final int deltaKind, final IModule[] module, final IProgressMonitor monitor ) throws CoreException;
}
