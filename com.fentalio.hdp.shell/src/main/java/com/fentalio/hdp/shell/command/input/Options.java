/*
 * Wraps the varargs array; getOptions returns that same array reference, uncopied.
 */
package com.fentalio.hdp.shell.command.input;

/**
 *	传入的options参数
 */
public class Options {
	
	private String[] values;
	
	public Options( String...values ) {
		this.values = values;
	}
	
	public String[] getOptions() {
		return values;
	}
	
}
