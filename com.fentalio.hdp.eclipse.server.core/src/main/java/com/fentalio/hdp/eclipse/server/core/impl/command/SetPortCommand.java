/*
 * Sets one named port on a server service working copy and keeps the old value so undo can restore
 * it. execute scans the service's ports for the first one whose runtime port name equals the given
 * name, saves its value, then calls setPort. undo writes the saved value back only when one is
 * held, then resets the marker to -1. redo reruns execute.
 */
package com.fentalio.hdp.eclipse.server.core.impl.command;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.IHdpCommand;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SetPortCommand implements IHdpCommand {
	private static final transient HdpCoreLogger logger = new HdpCoreLogger(SetPortCommand.class);

	private IHdpServerServiceWorkingCopy serviceWorkingCopy;
	
	private String portName;
	private int portValue;
	
	/**
	 * -1 marks that no value is saved: it holds before the first execute and after each undo.
	 */
	private int previousValue = -1;
	
	public SetPortCommand(
			IHdpServerServiceWorkingCopy serviceWorkingCopy, String portName,
			int portValue) {
		this.serviceWorkingCopy = serviceWorkingCopy;
		this.portName = portName;
		this.portValue = portValue;
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "execute", "");
		
		for (IHdpServerServicePort servicePort : serviceWorkingCopy.getServerServicePorts()) {
			// Stops at the first match. Example: ports named a=8080 and b=9090 with portName b;
			// previousValue becomes 9090. When nothing matches, previousValue keeps whatever it
			// held before.
			if (servicePort.getRuntimeServicePort().getPortName().equals(this.portName)) {
				this.previousValue = servicePort.getValue();
				break;
			}
		}
		
		// setPort is called whether or not the scan found a matching port.
		serviceWorkingCopy.setPort(this.portName, this.portValue);
		
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "redo", "");
		
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		logger.log(HdpLogger.FINEST, "undo", "");
		
		// Skipped while previousValue is -1, so undo before any execute, or a second undo in a
		// row, changes nothing.
		if (previousValue != -1) {			
			serviceWorkingCopy.setPort(portName, previousValue);
		}
		
		previousValue = -1;
		
		return Status.OK_STATUS;
	}
}
