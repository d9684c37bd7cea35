/*
 * Adapts the WTP server model to this plugin by forwarding most calls to an IHdpServerDelegate,
 * which is created on first use and then cached. It is built by HdpServerFactory from the server,
 * its working copy and an HdpServerSetup wrapping this object. Through that setup it can read the
 * runtime configuration and write server attributes back via putAttribute. The cleanAll and
 * needSample flags live here and are handed to the delegate on each save. Service listeners go to
 * the server's HdpServerBehaviourDelegate adapter instead of the delegate. A few queries, such as
 * ports and child modules, are answered locally with empty results.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.impl.server.HdpServerFactory;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServiceEventListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.model.ServerDelegate;

public class HdpServerDelegate extends ServerDelegate implements IHdpServerWorkingCopy {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(HdpServerDelegate.class);

	/**
	 * Shared zero-length arrays, returned so that empty answers allocate nothing.
	 */
	private static final ServerPort[] emptyPorts = new ServerPort[0]; 
	private static final IModule[]  emptyModules = new IModule[0] ;
    
    /* transient fields */
    private transient IHdpServerDelegate delegate;
    
    /* fields */
    private boolean cleanAll = false;
    
    /**
     * Starts true and, unlike cleanAll, is not reset by saveConfiguration, so its value carries
     * over from one save to the next.
     */
    private boolean needSample = true;
    
    public HdpServerDelegate() {
    	logger.log(HdpLogger.FINEST, "CONSTRUCT","");
    }

	/**
	 * The first call to any forwarding method goes through getDelegate, which builds and caches
	 * the delegate.
	 */
	@Override
	public IHdpServerConfiguration getHdpServerConfiguration() {
		logger.log(HdpLogger.FINEST, "getHdpServerConfiguration", "");
		return getDelegate().getHdpServerConfiguration();
	}
	
	@Override
	public IHdpHdfsResourceConfiguration getHdpHdfsResourceConfiguration() {
		return getDelegate().getHdpHdfsResourceConfiguration();
	}
	
	@Override
	public void configurationChanged() {
		logger.log(HdpLogger.FINEST, "configurationChanged", "");
		getDelegate().configurationChanged();
	}
	
	@Override
	public IHdpServerConfigurationWorkingCopy getHdpServerConfigurationWorkingCopy() {
		logger.log(HdpLogger.FINEST, "getHdpServerConfigurationWorkingCopy", "");
		return getDelegate().getHdpServerConfigurationWorkingCopy();
	}

	/**
	 * Answered locally with null; the delegate is not consulted for this check.
	 */
	@Override
	public IStatus validateHadoop() {
		return null;
	}

	@Override
	public IStatus validateModules() {
		return null;
	}

	@Override
	public IStatus validate() {
		return getDelegate().validate();
	}

	@Override
	public IStatus setupExternalCluster(String searchDir) {
		return getDelegate().setupExternalCluster(searchDir);
	}

	@Override
	public void importRuntimeConfiguration(IRuntime iruntime,
			IProgressMonitor monitor) throws CoreException {
		logger.log(HdpLogger.FINEST, "importRuntimeConfiguration", "");
		getDelegate().importRuntimeConfiguration(iruntime, monitor);
	}
	
    /**
     * Save configuration.
     * 
     * @see org.eclipse.wst.server.core.model.ServerDelegate#saveConfiguration(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void saveConfiguration(IProgressMonitor monitor) throws CoreException {
    	logger.log(HdpLogger.FINEST, "saveConfiguration", "");
    	// If the delegate throws here, the reset below is skipped and cleanAll stays set for the
    	// next save attempt.
    	getDelegate().saveConfiguration(cleanAll, needSample, monitor);
    	// Clearing after a successful save makes a clean request apply to one save only.
    	cleanAll = false;
    }
    
    /**
     * Gives an empty array both with and without a server configuration; the null check only
     * changes what is logged.
     */
    public ServerPort[] getServerPorts() {
    	logger.log(HdpLogger.FINEST, "getServerPorts", "");
        if (getServer().getServerConfiguration() == null) {
       		logger.log(HdpLogger.FINEST, "getServerPorts", "No server configuration");
            return emptyPorts;
        }        
    	try {
			return new ServerPort[0];
		} catch (Exception e) {
       		logger.log(HdpLogger.SEVERE, "getServerPorts", "Fail to get server ports", e);		
    	}
        
    	return emptyPorts;
    }
    
    /**
     * The monitor is not passed on; the delegate's setDefaults takes no arguments.
     */
    public void setDefaults(IProgressMonitor monitor) {
    	logger.log(HdpLogger.FINEST, "setDefaults", "");
    	getDelegate().setDefaults();
   }
    
    public IStatus canModifyModules(IModule[] add, IModule[] remove) {
    	logger.log(HdpLogger.FINEST, "canModifyModules", "");
        return getDelegate().canModifyModules(add, remove);
    }
    
    public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException {
    	logger.log(HdpLogger.FINEST, "modifyModules", "");
    	getDelegate().modifyModules(add, remove, monitor);
    }
    
    /**
     * A null argument gives null; any other argument, including an empty array, gives the shared
     * empty array, so no module reports children.
     */
    public IModule[] getChildModules(IModule[] module) {
    	if (module == null) {
            return null;
        }
        return emptyModules;
    }
    
    public IModule[] getRootModules(IModule module) throws CoreException {
    	logger.log(HdpLogger.FINEST, "getRootModules", "");
    	return getDelegate().getRootModules(module);
    }
    
	@Override
	public IHdpServerServiceBehaviour[] getServerServiceBehaviours(boolean refresh) {
		return getDelegate().getServerServiceBehaviours(refresh);
	}

	@Override
	public void addServiceChangeListener(IHdpServiceEventListener listener) {
		// Listener registration goes to the behaviour adapter fetched from the server through
		// loadAdapter, not to the delegate.
		HdpServerBehaviourDelegate behaviourDelegate = (HdpServerBehaviourDelegate)getServer().loadAdapter(HdpServerBehaviourDelegate.class, null);
		behaviourDelegate.addServiceEventListener(listener);
	}

	@Override
	public void removeServiceChangeListener(IHdpServiceEventListener listener) {
		HdpServerBehaviourDelegate behaviourDelegate = (HdpServerBehaviourDelegate)getServer().loadAdapter(HdpServerBehaviourDelegate.class, null);
		behaviourDelegate.removeServiceEventListener(listener);
	}
	
	@Override
	public boolean isCleanAll() {
		return cleanAll;
	}

	@Override
	public void setCleanAll(boolean cleanAll) {
		this.cleanAll = cleanAll;
	}
	
	@Override
	public boolean isNeedSample() {
		return needSample;
	}
	
	@Override
	public void setNeedSample(boolean needSample) {
		this.needSample = needSample;
	}

	/**
	 * Used by HdpServerSetup to reach the runtime configuration; returns null when the server has
	 * no runtime, otherwise the runtime's HdpRuntimeDelegate adapter.
	 */
	final HdpRuntimeDelegate getHdpRuntime() {
		logger.log(HdpLogger.FINEST, "getHdpRuntime","");
		if ( getServer().getRuntime() == null ) {
			logger.log(HdpLogger.FINEST, "getHdpRuntime", "return null");
			return null;
		}
		
		return (HdpRuntimeDelegate)getServer().getRuntime().loadAdapter(HdpRuntimeDelegate.class, null);
	}
    
	/**
	 * Package-level bridge that lets HdpServerSetup call the inherited setAttribute on behalf of
	 * the created delegate.
	 */
	final void putAttribute(String attribute, String value ) {
		setAttribute(attribute, value);
	}
	
	final void putAttribute(String attribute, int value) {
		setAttribute(attribute, value);
	}
	

    /**
     * Returns the delegate.
     * 
     * @return IHdpServerDelegate
     */
    private IHdpServerDelegate getDelegate() {
        
    	// Once set, the cached delegate is returned without taking the lock.
    	if ( delegate != null) {
    		return delegate;
    	}
    	
		synchronized (this) {
			// The setup holds this object, so the new delegate can read the runtime configuration
			// and set attributes back on this server.
			HdpServerSetup setup = new HdpServerSetup(this);
			delegate = HdpServerFactory.createHdpServerDelegate(getServerWorkingCopy(), getServer(), setup);
		}
		
		logger.log(HdpLogger.FINEST, "getDelegate", "return deletegate not null: "+ (delegate != null) );
        return delegate;
    }

}
