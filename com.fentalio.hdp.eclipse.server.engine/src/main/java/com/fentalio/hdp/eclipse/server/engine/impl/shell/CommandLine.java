/*
 * Joins arguments into one space-separated command line, doubling backslashes and then quoting any
 * part that has a space, so {ls, a b} gives ls "a b"; null or empty input gives an empty string.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

final class CommandLine {

	public static String toCommandLine(String[] commandArray) {
		if (commandArray == null || commandArray.length == 0) {
			return "";
		}

		StringBuilder buff = new StringBuilder();
		for (int n = 0; n < commandArray.length; n++) {
			if (n > 0) {
				buff.append(" ");
			}

			String part = commandArray[n];
			part = part.replace("\\", "\\\\");
			if (part.contains(" ")) {
				part = "\"" + part + "\"";
			}
			buff.append(part);
		}

		return buff.toString();
	}
}
