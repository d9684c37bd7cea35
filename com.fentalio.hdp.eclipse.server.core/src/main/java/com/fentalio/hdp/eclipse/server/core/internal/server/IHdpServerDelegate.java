/*
 * Operations that HdpServerDelegate forwards for one server: reading and editing its
 * configuration, importing runtime settings, saving, defaults, module changes, validation, setting
 * up an external cluster and listing service behaviours. HdpServerDelegate owns the cleanAll and
 * needSample flags and passes them in on each save, so implementations receive them as arguments
 * rather than holding them.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;

public interface IHdpServerDelegate {
	
	IHdpServerConfiguration getHdpServerConfiguration();
	
	IHdpServerConfigurationWorkingCopy getHdpServerConfigurationWorkingCopy();
	
	IHdpHdfsResourceConfiguration getHdpHdfsResourceConfiguration();

	void configurationChanged();
	
	void importRuntimeConfiguration(IRuntime iruntime,
			IProgressMonitor monitor) throws CoreException;
	
	/**
	 * HdpServerDelegate resets cleanAll only after this returns normally.
	 */
	void saveConfiguration(boolean cleanAll, boolean needSample, IProgressMonitor monitor) throws CoreException;
	
    void setDefaults();
    
    IStatus canModifyModules(IModule[] add, IModule[] remove);

    void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException;

	IModule[] getRootModules(IModule module) throws CoreException;
	
	IHdpRuntimeConfiguration getHdpRuntimeConfiguration();

	IStatus validate();
	
	IStatus setupExternalCluster(String searchDir);
	
	IHdpServerServiceBehaviour[] getServerServiceBehaviours(boolean start) ;

}
