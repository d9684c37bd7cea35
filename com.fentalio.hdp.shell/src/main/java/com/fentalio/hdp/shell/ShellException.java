/*
 * Checked exception for shell failures that may carry a process exit code.
 */
package com.fentalio.hdp.shell;

public class ShellException extends Exception{
	/**
	 * Null means no code was given, and only the int constructor sets it.
	 */
	private Integer exitCode = null;
	
	public ShellException(int exitCode, String msg) {
		super(msg);
		this.exitCode = exitCode;
	}
	
	public ShellException(String msg) {
		super(msg);
	}
	
	public ShellException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public boolean hasExitCode(){
		if(this.exitCode != null){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns 0 when no code is stored, so ShellException("x") and ShellException(0, "x") both
	 * give 0. Use hasExitCode to tell them apart.
	 */
	public int getExitCode(){
		if(this.exitCode == null){
			return 0;
		}else{
			return this.exitCode;
		}
	}
}
