/*
 * Holds one server service's info, its current status and the server behaviour that owns it.
 * executeAction hands the action to that owning behaviour and passes itself, so the behaviour
 * knows which service to act on. The status is stored here, and setStatus replaces it without any
 * checks.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;

final class ServerServiceBehaviour implements IHdpServerServiceBehaviour {
	private IHdpServerServiceInfo info;
	private IHdpServerServiceBehaviour.Status status;
	private IHdpServerBehaviour behaviour;

	ServerServiceBehaviour(IHdpServerServiceInfo info, IHdpServerBehaviour behaviour, Status status) {
		this.info = info;
		this.behaviour = behaviour;
		this.status = status;
	}
	
	@Override
	public final IHdpServerServiceBehaviour.Status getStatus() { return this.status; }

	@Override
	public final IHdpServerServiceInfo getServerServiceInfo() { return this.info; }

	@Override
	public final void setStatus(Status status) { this.status = status; }
	
	@Override
	public final void executeAction(IHdpServerServiceBehaviour.Action action, IHdpProgressMonitor monitor) throws HdpException {
		// The owning behaviour does the work; any status change comes from it calling setStatus.
		this.behaviour.executeAction(this, action, monitor);
	}
}
