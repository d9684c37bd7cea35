package com.fentalio.hdp.eclipse.server.engine.impl.server;

import java.io.File;

final class CpathFunction implements VariableResolver {

	private boolean localNode;

	CpathFunction(boolean localNode) {
		this.localNode = localNode;
	}

	@Override
	public final String getPrefix() {
		return "CPATH";
	}

	@Override
	public final String resolve(String s) {
		// Paths are returned unchanged unless localNode is on and the platform separator is not "/".
		if( !localNode || File.separator.equals("/")) return s;
		String value = s.replace( '/', '\\');
		// A value with a drive colon is already absolute.
		if( value.contains(":")) return value;
		File file = new File("\\");
		try {
			String c = file.getCanonicalPath();
			// Prefixes the drive of the current root, e.g. "/opt/x" becomes "C:\opt\x" when the
			// root resolves to "C:\".
			return c.substring(0,2) + value;
		} catch (Exception e) {
		}
		// On failure the original variable text is returned so it stays visible.
		return "$CPATH{" + s + "}";
	}
}
