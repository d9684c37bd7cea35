/*
 * Static entry point that passes factory creation on to ShellFactoryFactoryImpl.
 */
package com.fentalio.hdp.shell;

import com.fentalio.hdp.shell.impl.ShellFactoryFactoryImpl;

import java.io.OutputStream;

public class ShellFactoryFactory {
	/**
	 * The out and err streams are passed straight through to the implementation.
	 */
	public static IShellFactory createShellFactory(OutputStream out, OutputStream err){
		return ShellFactoryFactoryImpl.createShellFactory(out, err);
	}
	
	public static IShellConnectFactory createShellConnectFactory(){
		return ShellFactoryFactoryImpl.createShellConnectFactory();
	}
}
