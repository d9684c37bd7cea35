/*
 * Editable view of a server module built from a runtime module, an enable flag, a module setting
 * and its components. The read-only and working-copy getters return the very same setting object
 * and component array, so a change made through either is visible through both.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;

final class ServerModuleWorkingCopyImpl implements IHdpServerModuleWorkingCopy {
	
	private IHdpRuntimeModule runtimeModule;
	
	private boolean enable;
	
	private boolean needDeploy;
	
	private ServerSetting moduleSetting;
	
	private ServerComponentWorkingCopyImpl[] serverComponents;
	
	/**
	 * Stores the arguments as given, with no copy or null check. needDeploy is not a parameter and
	 * starts false.
	 */
	public ServerModuleWorkingCopyImpl(IHdpRuntimeModule runtimeModule, 
			boolean enable, ServerSetting moduleSetting, 
			ServerComponentWorkingCopyImpl[] serverComponents) {
		this.runtimeModule=runtimeModule;
		this.enable=enable;
		this.moduleSetting=moduleSetting;
		this.serverComponents=serverComponents;
	}

	public final IHdpRuntimeModule getRuntimeModule() {
		return runtimeModule;
	}

	public final boolean isEnable() {
		return enable;
	}

	/**
	 * Reports the flag raised by forceDeploy; nothing in this class sets it back to false.
	 */
	public final boolean needDeploy() {
		return needDeploy;
	}

	public final void forceDeploy(boolean need) {
		this.needDeploy=true;
	}

	public final IHdpServerSetting getModuleSetting() {
		return moduleSetting;
	}

	public final void setEnable(boolean enable) {
		this.enable=enable;
	}

	public final IHdpServerComponent[] getServerComponents() {
		return serverComponents;
	}

	public final IHdpServerComponentWorkingCopy[] getServerComponentsWorkingCopy() {
		return serverComponents;
	}

	public final IHdpServerSettingWorkingCopy getModuleSettingWorkingCopy() {
		return moduleSetting;
	}

}
