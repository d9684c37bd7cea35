package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IShellConnect;

/**
 * Shell Executor
 *
 */
public interface IShellExecutor {
	
	/**
	 * Create shellconnect.
	 * 
	 * @param host remote host
	 * @param port remote ssh port
	 * @param user user name on ssh
	 * @param shellInitCommand shell initialise command
	 * @return shellconnect
	 */
	IShellConnect createShellConnect(String host, int port, String user, String shellInitCommand);
	
	/**
	 * Judge to support specified host and port. 
	 *
	 * @param host target host name
	 * @param port ssh port
	 * @return True, if support
	 */
	boolean isSupport(String host, int port);
	
	/**
	 * If local shell execute 
	 * @return true, if the shell runs locally
	 */
	boolean isLocal();
}
