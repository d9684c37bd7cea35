/*
 * Expands a $FILE{...} key into the paths of the files in one directory whose names match a
 * wildcard pattern. Each path is followed by an optional suffix. Keys it cannot parse come back
 * wrapped as "$FILE{...}", which leaves the text unchanged. A directory that does not exist, or
 * cannot be listed, gives an empty string.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import java.io.File;
import java.net.URI;
import java.net.URL;

final class FileEvaluator implements VariableResolver {

	@Override
	public final String getPrefix() {
		// processExpr builds the search marker "$FILE{" from this prefix.
		return "FILE";
	}

	// Expands "dir/pattern|suffix" into the matching files of dir, each
	// followed by the optional suffix.
	@Override
	public final String resolve(String value) {

		String suffix = null;
		// A '|' at position 0 does not count as a separator, so the whole value is
		// taken as the path.
		int tokenIndex = value.indexOf('|');
		String pathStr = null;
		if (tokenIndex <= 0) {
			pathStr = value;
		} else {
			suffix = value.substring(tokenIndex + 1);
			pathStr = value.substring(0, tokenIndex);
		}

		// The path needs a '/' after its first character. Values like "x" or "/x" come back
		// unchanged as "$FILE{x}".
		int index = pathStr.lastIndexOf('/');
		if (index <= 0) {
			return new StringBuilder().append("$FILE{").append(value)
					.append("}").toString();
		}

		String filNamePtn = pathStr.substring(index + 1);
		pathStr = pathStr.substring(0, index);
		if ((filNamePtn.length() == 0) || (pathStr.length() == 0)) {
			return new StringBuilder().append("$FILE{").append(value)
					.append("}").toString();
		}
		File dir;
		try {
			// A "file:" path is turned into a URL and then a URI to get its path. Bad syntax falls
			// into the catch block, which returns the key wrapped.
			if (pathStr.startsWith("file:")) {
				URL url = new URI(pathStr).toURL();
				dir = new File(new URI(url.getFile()).getPath());
			} else {
				dir = new File(pathStr);
			}

			if (!dir.exists()) {
				return "";
			}
		} catch (Exception ex) {
			return new StringBuilder().append("$FILE{").append(value)
					.append("}").toString();
		}

		// listFiles returns null when dir is not a directory or cannot be read.
		File[] files = dir.listFiles();
		if (files == null) {
			return "";
		}

		StringBuilder results = new StringBuilder();

		for (File f : files) {
			String fileName = f.getName();
			// '?' is replaced before '*' so that the '?' inside ".*?" is not rewritten. For
			// example, "*.jar" becomes ".*?.jar", and String.matches must match the whole file
			// name.
			if (fileName.matches(filNamePtn.replace("?", ".?").replace("*",
					".*?"))) {
				results.append(pathStr).append("/").append(fileName);
				if (suffix != null) {
					results.append(suffix);
				}
			}
		}

		return results.toString();
	}
}
