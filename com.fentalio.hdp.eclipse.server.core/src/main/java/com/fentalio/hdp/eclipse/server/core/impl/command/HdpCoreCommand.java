/*
 * Serves as the factory behind IHdpCoreCommand: each method returns a newly constructed undoable
 * command built from its arguments and does not call execute on it, so the caller decides when the
 * change runs. The database, module and component commands built here keep references to the
 * working copies passed in and use them again in their later execute, undo and redo. Callers must
 * pass the working copy the command is meant to edit, since the command holds no other link to the
 * server.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCoreCommand;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServerWorkingCopy;

public class HdpCoreCommand implements IHdpCoreCommand {

	@Override
	public IHdpCommand createServerInfoItemsCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpServerInfoItem[] items) {
		return new SetServerInfoItemsCommand(workingCopy, items);
	}

	@Override
	public IHdpCommand createServerExternalClusterCommand(IHdpServerConfigurationWorkingCopy workingCopy, String host, int port, String user,
			String profileScripts, String workingDir, String initScript) {
		return new SetExternalClusterCommand(workingCopy, host, port, user, profileScripts, workingDir, initScript);
	}

	@Override
	public IHdpCommand createHdpServerDefaultCommand(IHdpServerModuleWorkingCopy moduleWorkingCopy, String subSettingName) {
		// Builds a ResetSettingCommand for the named sub-setting of the given module working copy.
		return new ResetSettingCommand(moduleWorkingCopy, subSettingName);
	}

	@Override
	public IHdpCommand createHdpServerDeployModifyCommand(IHdpServerModuleWorkingCopy moduleWorkingCopy, String propertyName, String propertyValue) {
		return new SetDeployPropertyCommand(moduleWorkingCopy, propertyName, propertyValue);
	}

	@Override
	public IHdpCommand createHdpServerPropertyModifyCommand(IHdpServerModuleWorkingCopy moduleWorkingCopy, String subSettingName,
			EHdpPropertyType propertyType, String propertyName, String value) {
		// Arguments go to SetPropertyValueCommand in the same order: sub-setting, property type,
		// property name, then the new value.
		return new SetPropertyValueCommand(moduleWorkingCopy, subSettingName, propertyType, propertyName, value);
	}

	@Override
	public IHdpCommand createHdpDatabaseAddCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase database) {
		return new HdpDatabaseAddCommand(workingCopy, database);
	}

	@Override
	public IHdpCommand createHdpDatabaseDefaultCommand(IHdpServerConfigurationWorkingCopy workingCopy) {
		return new HdpDatabaseDefaultCommand(workingCopy);
	}

	@Override
	public IHdpCommand createHdpDatabaseModifyCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase oldDatabase, IHdpDatabase newDatabase) {
		// The old database is what execute replaces and the new one takes its place; undo in
		// HdpDatabaseModifyCommand makes the same call with the pair swapped.
		return new HdpDatabaseModifyCommand(workingCopy, oldDatabase, newDatabase);
	}

	@Override
	public IHdpCommand createHdpDatabaseRemoveCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpDatabase database) {
		return new HdpDatabaseRemoveCommand(workingCopy, database);
	}

	@Override
	public IHdpCommand createHdpModuleModifyCommand(IHdpServerConfigurationWorkingCopy workingCopy, IHdpServerModuleWorkingCopy moduleWorkingCopy,
			boolean enable, boolean deploy, IHdpServerSettingWorkingCopy moduleSetting) {
		// The enable and deploy flags and the optional module setting are forwarded unchanged; a
		// null moduleSetting makes the command skip saving the previous setting.
		return new HdpModuleModifyCommand(workingCopy, moduleWorkingCopy, enable, deploy, moduleSetting);
	}

	@Override
	public IHdpCommand createModuleAddCommand(IServerWorkingCopy workingCopy, IModule childModule) {
		return new AddModuleCommand(workingCopy, childModule);
	}

	@Override
	public IHdpCommand createModuleRemoveCommand(IServerWorkingCopy workingCopy, IModule childModule) {
		return new RemoveModuleCommand(workingCopy, childModule);
	}

	/**
	 * The three values after the component are passed on to the command as its old host, new
	 * host and number of servers, in this order.
	 */
	@Override
	public IHdpCommand createServerComponentCommand(IHdpServerComponentWorkingCopy component, String oldHost, String newHost, int numOfServers) {
		return new HdpServerComponentCommand(component, oldHost, newHost, numOfServers);
	}

	@Override
	public IHdpCommand createServerDefaultServicesCommand(IHdpServerConfigurationWorkingCopy workingCopy, boolean selectAll, boolean useDefaults) {
		// Both flags go to SelectServerHostsCommand in order, selectAll first, then useDefaults.
		return new SelectServerHostsCommand(workingCopy, selectAll, useDefaults);
	}

	@Override
	public IHdpCommand createServerServicePortCommand(IHdpServerServiceWorkingCopy serviceWorkingCopy, String portName, int port) {
		return new SetPortCommand(serviceWorkingCopy, portName, port);
	}

	@Override
	public IHdpCommand createServerDefaultServicePortCommand(IHdpServerSettingWorkingCopy settingWorkingCopy) {
		// Builds a ResetServerServicesCommand over the whole setting working copy rather than a
		// single service.
		return new ResetServerServicesCommand(settingWorkingCopy);
	}

}
