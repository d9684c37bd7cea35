/*
 * Escapes strings for a bash-style command line at three strengths. escape puts a backslash before
 * shell metacharacters and rewrites quote, backslash, tab, newline and carriage return as $'...'
 * ANSI-C sequences. escapeSpaceOnly only backslashes bare spaces. toCommandLine joins an argv with
 * spaces, escaping spaces in each element after the first. toPrintableCommandLine rewrites the
 * $'...' sequences for display.
 */
package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IArgument;

/**
 * Escape argument correctly.
 *
 */
final class ArgumentEscaper implements IArgument {
	/**
	 * Characters that get a backslash in front of them in escape; a match only adds the prefix,
	 * and the character itself is still appended afterwards.
	 */
	private static final char[] SPECIAL_CHARS = {  
		'|', '&', ';', '<', '>', '(', ')', 
		'$', '`', 
		'\'', 
		' ', 
		'*', '?', '[', '#', '~', 
		'=', '%',  ' '
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String escape(String arg) {
		if (arg == null) {
			return null;
		}
		// Empty or whitespace-only input is returned as is, unescaped.
		if (arg.trim().length() == 0) {
			return arg;
		}
		
		StringBuilder quotedArg = new StringBuilder();
		for (int i = 0; i < arg.length(); i++) {
			char c = arg.charAt(i);
			// Example: "a b;c" becomes "a\ b\;c".
			for (int k = 0; k < SPECIAL_CHARS.length; k++) {
				if (SPECIAL_CHARS[k] == c) {
					quotedArg.append("\\");
					break;
				}
			}
			if (c == '\"') {
				quotedArg.append("$'\\x22'");
			} else if (c == '\\') {
				quotedArg.append("$'\\x5C'");
			} else if (c == '\t') {
				quotedArg.append("$'\\t'");
			} else if (c == '\n') {
				quotedArg.append("$'\\n'");
			} else if (c == '\r') {
				quotedArg.append("$'\\r'");
			} else {
				quotedArg.append(c);
			}
		}
		
		return quotedArg.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String escapeSpaceOnly(String arg) {
		if (arg == null) {
			return null;
		}
		if (arg.trim().length() == 0) {
			return arg;
		}
		StringBuilder quotedArg = new StringBuilder();
		boolean isEscapedSymbol = false;
		for (int i = 0; i < arg.length(); i++) {
			char c = arg.charAt(i);
			// A character right after a backslash is copied untouched, so spaces that are already
			// escaped are not doubled: "a b\ c" becomes "a\ b\ c".
			if (isEscapedSymbol) {
				isEscapedSymbol = false;
			} else if (c == '\\') {
				isEscapedSymbol = true;
			} else {
				if (c == ' ') {
					quotedArg.append('\\');
				}
			}
			quotedArg.append(c);
		}
		return quotedArg.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toCommandLine(String[] args) {
		if (args == null || args.length == 0) {
			return "";
		}
		// args[0] is copied unescaped and must not be null, since the StringBuilder constructor
		// throws on null; later null elements are skipped, so {"ls", "my dir", null} gives "ls my\
		// dir".
		StringBuilder cmdLine = new StringBuilder(args[0]);
		for (int i = 1; i < args.length; i++) {
			String arg;
			if ((arg = args[i]) != null) {
				arg = escapeSpaceOnly(arg);
				cmdLine.append(" ").append(arg);
			}
		}
		return cmdLine.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toPrintableCommandLine(String[] args) {
		if (args == null || args.length == 0) {
			return "";
		}
		StringBuilder cmdLine = new StringBuilder(toPrintable(args[0]));
		for (int i = 1; i < args.length; i++) {
			String arg = args[i];
			if (arg != null) {
				cmdLine.append(" ").append(toPrintable(arg));
			}
		}
		return cmdLine.toString();
	}
	
	private static String toPrintable(String arg) {
		arg = arg.replace("$'\\x22'", "\\\"\"");
		arg = arg.replace("$'\\x5C'", "\\");
		return arg;
	}
}
