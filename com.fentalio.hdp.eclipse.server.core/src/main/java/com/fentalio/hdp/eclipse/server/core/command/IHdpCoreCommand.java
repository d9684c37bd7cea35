package com.fentalio.hdp.eclipse.server.core.command;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.impl.command.HdpCoreCommand;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;

/**
 * Factory for every delegate command that the AbstractHdpCommand subclasses wrap.
 */
public interface IHdpCoreCommand {
	/**
	 * Shared by all wrappers and fixed to HdpCoreCommand when the interface is initialized. It is
	 * implicitly final, so it cannot be swapped at runtime.
	 */
	public static IHdpCoreCommand coreCommand = new HdpCoreCommand();
	
	public IHdpCommand createServerInfoItemsCommand(IHdpServerConfigurationWorkingCopy wc, IHdpServerInfoItem[] items);

	/**
	 * nameNodeHttpPort is kept separate from nameNodeUri.
	 */
	public IHdpCommand createServerExternalClusterCommand(IHdpServerConfigurationWorkingCopy wc, String nameNodeUri, int nameNodeHttpPort, String resourceManagerUri,
			String securityGroupNames, String securityUserName, String securityPassword);
	
	public IHdpCommand createHdpServerDefaultCommand(IHdpServerModuleWorkingCopy wc, String name);
	
	public IHdpCommand createHdpServerDeployModifyCommand(IHdpServerModuleWorkingCopy wc, String name, String instance);
	
	/**
	 * systemName identifies the property, and type says how its values are read.
	 */
	public IHdpCommand createHdpServerPropertyModifyCommand(IHdpServerModuleWorkingCopy wc, String systemName, 
			EHdpPropertyType type, String oldVal, String newVal);
	
	public IHdpCommand createHdpDatabaseAddCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase database);

	public IHdpCommand createHdpDatabaseDefaultCommand(IHdpServerConfigurationWorkingCopy wc);
	
	public IHdpCommand createHdpDatabaseModifyCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase oldDatabase, IHdpDatabase newDatabase);

	public IHdpCommand createHdpDatabaseRemoveCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase database);
	
	/**
	 * wc2 is the module inside wc, and history is passed through with the flags.
	 */
	public IHdpCommand createHdpModuleModifyCommand(IHdpServerConfigurationWorkingCopy wc, IHdpServerModuleWorkingCopy wc2, 
			boolean enabled, boolean required, IHdpServerSettingWorkingCopy history);

	/**
	 * Module commands work on a WTP server working copy, not on a configuration.
	 */
	public IHdpCommand createModuleAddCommand(IServerWorkingCopy wc, IModule module);

	public IHdpCommand createModuleRemoveCommand(IServerWorkingCopy wc, IModule module);

	public IHdpCommand createServerComponentCommand(IHdpServerComponentWorkingCopy wc, String name, String description, int port);

	public IHdpCommand createServerDefaultServicesCommand(IHdpServerConfigurationWorkingCopy wc, boolean internalDb, boolean perf);
	
	public IHdpCommand createServerServicePortCommand(IHdpServerServiceWorkingCopy wc, String name, int port);
	
	public IHdpCommand createServerDefaultServicePortCommand(IHdpServerSettingWorkingCopy wc);

}
