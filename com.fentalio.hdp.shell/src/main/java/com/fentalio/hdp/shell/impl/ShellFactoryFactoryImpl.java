package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IShellConnectFactory;
import com.fentalio.hdp.shell.IShellFactory;

import java.io.OutputStream;

/**
 * Shell Factory Implementation
 *
 */
public class ShellFactoryFactoryImpl {
	/**
	 * Create ShellFactory.
	 *
	 * @param stdOut the standard output
	 * @param stdErr the standard error
	 * @return the shell factory
	 */
	public static IShellFactory createShellFactory(OutputStream stdOut, OutputStream stdErr) {
		// Each call builds a new factory with its own connect factory, so settings made on one
		// factory never reach another.
		return new ShellFactoryImpl(stdOut, stdErr);
	}
	
	/**
	 * Create ShellConnectFactory, you maybe avoid creating ShellFactory.
	 *
	 * @return the shell connect factory
	 */
	public static IShellConnectFactory createShellConnectFactory() {
		// The connect factory returned here carries no output streams, and its executors are built
		// on first use from whatever settings it holds then.
		return new ShellConnectFactoryImpl();
	}
}
