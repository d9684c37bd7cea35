/*
 * Contract for running builds: run takes a build directory, goals, profiles, excluded modules,
 * properties, writers and a progress monitor; execute runs a raw command array and returns an int.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;

import java.io.Writer;
import java.util.List;
import java.util.Map;

interface CommandExecutor {
	
	void run( String buildDir, String[] goals, List<String> profiles, List<String> excludedModules, 
		Map<String, String> props, Writer out, Writer err, IHdpProgressMonitor monitor) throws HdpException;
	
	int execute( String[] cmdArrays, Writer out, Writer err) throws HdpException;
}
