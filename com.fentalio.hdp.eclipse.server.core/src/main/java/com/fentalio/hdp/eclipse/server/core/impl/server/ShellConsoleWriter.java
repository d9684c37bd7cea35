/*
 * Sends shell log text to an Eclipse console named shdp_consoler. It reuses a console with that
 * name if one is registered, and otherwise creates and registers one. A message stream is opened
 * in the constructor. If a write throws IOException, the stream is dropped and a new one is opened
 * on the next write.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;

import java.io.IOException;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

class ShellConsoleWriter implements IHdpShellLogWriter {
	private final static transient HdpCoreLogger _logger = new HdpCoreLogger(ShellConsoleWriter.class);
	
	private MessageConsoleStream stream;
	
	ShellConsoleWriter() {
		_logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		initConsole();
	}
	
	public void write(final String msg) {
		// A null stream, after a failed write or a failed setup, is opened again here. If setup
		// fails again, print is called on a null stream.
		if (stream == null) {
			initConsole();
		}
		try {
			stream.print(msg);
			stream.flush();
		} catch (IOException e) {
			_logger.log(HdpLogger.SEVERE, "writeConsole", "Fail to write console: " + e.getMessage(), e);
			// Dropping the stream makes the next write open a new stream on the console.
			stream = null;
		}
	}
	
	private void initConsole() {
		_logger.log(HdpLogger.FINEST, "initConsole", "start");
		MessageConsole cons = findOrCreateConsole("shdp_consoler");
		// When no console is available, the stream field keeps its previous value.
		if (cons == null) {
			_logger.log(HdpLogger.SEVERE, "initConsole", "Fail to find console");
			return;
		}
		stream = cons.newMessageStream();
		if (stream == null) {
			_logger.log(HdpLogger.FINEST, "initConsole", "end with out is null");
			return;
		}
		_logger.log(HdpLogger.FINEST, "initConsole", "end with out not null");
	}
	
	private static MessageConsole findOrCreateConsole(final String consoleName) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager consoleMgr = plugin.getConsoleManager();
		IConsole[] consoles = consoleMgr.getConsoles();
		for (int i = 0; i < consoles.length; i++) {
			// The first console whose name matches is cast to MessageConsole, so a console of
			// another type with this name would fail the cast.
			if (consoleName.equals(consoles[i].getName())) {
				_logger.log(HdpLogger.FINEST, "findConsole", "Find console by name: " + consoleName);
				return (MessageConsole) consoles[i];
			}
		}
		//no console found, create a new one
		MessageConsole myConsole = new MessageConsole(consoleName, null);
		// If registering or activating the new console throws, null is returned and the caller
		// logs the failure.
		try {
			consoleMgr.addConsoles(new IConsole[]{myConsole});
			myConsole.activate();
		} catch (Exception e) {
			_logger.log(HdpLogger.WARNING, "findConsole", "Fail to activate console");
			return null;
		}
		return myConsole;
	}
}
