/*
 * Answers the JSch password, sudo-password, yes/no and keyboard-interactive callbacks for one host
 * and user. It checks process-wide caches first and otherwise falls back to the abstract request
 * methods or the engine's shell UI. Both caches are static and keyed by host and user, so every
 * instance in the process shares them. configure must run before any prompt, because the cache key
 * is built from the fields it sets.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import java.util.Hashtable;

abstract class AbstractUserInfo implements UIKeyboardInteractive, UserInfo {
	
	/**
	 * Hashtable methods are synchronized, so separate sessions can read and fill these shared maps
	 * at the same time.
	 */
	private static Hashtable<String, String> passwordCache = new Hashtable<String, String>();
	private static Hashtable<String, String> sudoPasswordCache = new Hashtable<String, String>();

	private String host;
	private String user;
	private String password;
	private String sudoPassword;
	
	final void configure(String host, String user) {
		this.host = host;
		this.user = user;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getUser() {
		return this.user;
	}
	
	public void setSudoPassword(String pswd) {
		this.sudoPassword = pswd;
	}

	public boolean promptSudoPassword() {
		String key = cacheKey();
		
		// A sudo password cached for the same host and user is reused without asking, and
		// requestSudoPassword runs only on a miss.
		if(sudoPasswordCache.get(key) != null) {
			this.sudoPassword = sudoPasswordCache.get(key);
			return true;
		}
		
		return requestSudoPassword();
	}
	
	public String getSudoPassword() {
		return this.sudoPassword;
	}
	
	public void setPassword(String pswd) {
		this.password = pswd;
	}
	
	public String getPassword(){ 
		return this.password;
	}
	
	public String getPassphrase(){
		return null; 
	}
	
	public boolean promptPassphrase(String value) { 
		return true; 
	}
	
	public boolean promptPassword(String message) {
		String key = cacheKey();
		
		// On a hit the cached password is copied into this instance and JSch proceeds without
		// showing any prompt.
		if(passwordCache.get(key) != null) {
			this.password = passwordCache.get(key);
			return true;
		}
		
		return requestPassword(message);
		
	}
	
	public void showMessage(String message) {
		if(passwordCache.get(cacheKey()) != null) {
			return;
		}
		
		IHdpEngine.API.getHdpShellUI().showMessage(message);
	}

	public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
		return IHdpEngine.API.getHdpShellUI().promptKeyboardInteractive(destination, name, instruction, prompt, echo);
	}
	
	/**
	 * ShellSession.open calls this only after connect succeeds, so only a password that worked is
	 * stored; a null password stores nothing.
	 */
	final void cachePassword() {
		if(password != null) {
			passwordCache.put(cacheKey(), password);
		}
	}
	
	final boolean hasCachedPassword() {
		if(passwordCache.get(cacheKey()) == null) {
			return false;
		}
		
		return true;
	}
	
	public abstract boolean requestSudoPassword();
	
	public abstract boolean promptYesNo(String message);
	
	public abstract boolean requestPassword(String message);

	private String cacheKey() {
		// For host dev1 and user admin the key is dev1, a tab, then admin; a null host or user
		// appears as the text null.
		return new StringBuilder(String.valueOf(host)).append("\t").append(user).toString();
	}

}
