/*
 * Accepts hosts that name this machine and hands out LocalShellConnect instances built from the
 * stored Cygwin home and log file; the host, port and user of a request are not used when creating
 * the connection.
 */
package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IShellConnect;

import java.io.File;
import java.net.InetAddress;

/**
 * The Class LocalShellExecutor.
 *
 */
final class LocalShellExecutor implements IShellExecutor {
	private File logFile;
	private String[] localHosts;
	private String cygwinHome;
	
	/**
	 * Instantiates a new local shell executor.
	 *
	 * @param localHosts the local hosts
	 * @param cygwinHome cygwin's home path
	 * @param logFile log file
	 */
	public LocalShellExecutor(String[] localHosts, String cygwinHome,File logFile) {
		this.localHosts = localHosts;
		this.cygwinHome = cygwinHome;
		this.logFile = logFile;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IShellConnect createShellConnect(String host, int port, String user, String shellInitCommand) {
		return new LocalShellConnect(cygwinHome, shellInitCommand, logFile);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isSupport(String host, int port) {
		return isLocalAddress(localHosts, host, port); 
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isLocal() {
		return true;
	}
	
	/**
	 * Only port 0 can be local, so "localhost" with port 22 is rejected. A null host is local;
	 * otherwise the host must equal a loopback literal, a forced local host, the local host name
	 * or address, or resolve to an address whose host name equals the local one. Lookup failures
	 * count as not local.
	 */
	private static boolean isLocalAddress(String[] localHosts, String host, int port) {
		if (port != 0) {
			return false;
		}
		if (host == null) {
			return true;
		}
		if ("localhost".equals(host)) {
			return true;
		}
		if ("127.0.0.1".equals(host)) {
			return true;
		}
		if (localHosts != null) {
			for (String localHost : localHosts) {
				if (host.equals(localHost)) {
					return true;
				}
			}
		}
		try {
			String localHostName = InetAddress.getLocalHost().getHostName();
			if (host.equals(localHostName)) {
				return true;
			}
			if (host.equals(InetAddress.getLocalHost().getHostAddress())) {
				return true;
			}
			InetAddress[] inetAddrs;
			if ((inetAddrs = InetAddress.getAllByName(host)) == null) {
				return false;
			}
			for (InetAddress inetAddr : inetAddrs) {
				String hostName = inetAddr.getHostName(); 
				if(hostName.equals(localHostName))
				{
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
}
