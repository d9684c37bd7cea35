/*
 * Factory contract for the delegates behind each undoable command wrapper: every method takes the
 * working copy to change plus the values for that change and returns an IHdpCommand, which the
 * wrapper hands to AbstractHdpCommand. The wrappers in this package do not build delegates
 * themselves; they all go through the shared coreCommand instance.
 */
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

public interface IHdpCoreCommand {
	/**
	 * Interface fields are implicitly public static final, so this single HdpCoreCommand instance
	 * is created when the interface is initialized and shared by every wrapper.
	 */
	public static IHdpCoreCommand coreCommand = new HdpCoreCommand();
	
	/**
	 * Used by HdpServerInfoItemsCommand with the full new item array.
	 */
	public IHdpCommand createServerInfoItemsCommand(IHdpServerConfigurationWorkingCopy wc, IHdpServerInfoItem[] items);

	/**
	 * port is kept separate from host.
	 */
	public IHdpCommand createServerExternalClusterCommand(IHdpServerConfigurationWorkingCopy wc, String host, int port, String user,
			String profileScripts, String workingDir, String initScript);
	
	/**
	 * name may be null, since HdpServerDefaultCommand's one-argument constructor passes null.
	 */
	public IHdpCommand createHdpServerDefaultCommand(IHdpServerModuleWorkingCopy wc, String name);
	
	public IHdpCommand createHdpServerDeployModifyCommand(IHdpServerModuleWorkingCopy wc, String propertyName, String propertyValue);
	
	/**
	 * propertyName identifies the property in subSettingName, and propertyType says how its values are read.
	 */
	public IHdpCommand createHdpServerPropertyModifyCommand(IHdpServerModuleWorkingCopy wc, String subSettingName, 
			EHdpPropertyType propertyType, String propertyName, String propertyValue);
	
	public IHdpCommand createHdpDatabaseAddCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase database);

	/**
	 * Takes only the working copy, with no database argument, unlike its add, modify and remove
	 * siblings.
	 */
	public IHdpCommand createHdpDatabaseDefaultCommand(IHdpServerConfigurationWorkingCopy wc);
	
	/**
	 * Gets the database being replaced and its replacement together.
	 */
	public IHdpCommand createHdpDatabaseModifyCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase oldDatabase, IHdpDatabase newDatabase);

	public IHdpCommand createHdpDatabaseRemoveCommand(IHdpServerConfigurationWorkingCopy wc, IHdpDatabase database);
	
	/**
	 * moduleWorkingCopy is the module inside configWorkingCopy, and moduleSetting is passed through with the flags.
	 */
	public IHdpCommand createHdpModuleModifyCommand(IHdpServerConfigurationWorkingCopy configWorkingCopy, IHdpServerModuleWorkingCopy moduleWorkingCopy, 
			boolean enable, boolean deploy, IHdpServerSettingWorkingCopy moduleSetting);

	/**
	 * Works on a generic server working copy and IModule rather than an HDP working copy, as does
	 * the remove variant below.
	 */
	public IHdpCommand createModuleAddCommand(IServerWorkingCopy wc, IModule module);

	public IHdpCommand createModuleRemoveCommand(IServerWorkingCopy wc, IModule module);

	public IHdpCommand createServerComponentCommand(IHdpServerComponentWorkingCopy wc, String oldHost, String newHost, int numOfServers);

	public IHdpCommand createServerDefaultServicesCommand(IHdpServerConfigurationWorkingCopy wc, boolean selectAll, boolean useDefaults);
	
	/**
	 * Sets a port by service name; the default-port variant below takes only a setting working
	 * copy.
	 */
	public IHdpCommand createServerServicePortCommand(IHdpServerServiceWorkingCopy wc, String name, int port);
	
	public IHdpCommand createServerDefaultServicePortCommand(IHdpServerSettingWorkingCopy wc);

}
