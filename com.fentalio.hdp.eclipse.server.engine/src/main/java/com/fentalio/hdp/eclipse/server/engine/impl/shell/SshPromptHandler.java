/*
 * Answers SSH prompts by asking the user through the engine's shell UI.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

final class SshPromptHandler extends AbstractUserInfo {

	@Override
	public final boolean promptYesNo(String message) {
		return IHdpEngine.API.getHdpShellUI().showConfirm(message);
	}

	/**
	 * A cancelled (null) or blank answer returns false; otherwise the trimmed text is stored and
	 * true is returned.
	 */
	@Override
	public final boolean requestPassword(String message) {
		String password = IHdpEngine.API.getHdpShellUI().requestInput(message, "");
		if (password == null) {
			return false;
		}
		password = password.trim();
		if (password.length() == 0) {
			return false;
		}
		setPassword(password);
		return true;
	}

	/**
	 * Follows the same rules as requestPassword, with a prompt that names the host.
	 */
	@Override
	public final boolean requestSudoPassword() {
		String password = IHdpEngine.API.getHdpShellUI().requestInput("SUDO Password on " + getHost(), "");
		if (password == null) {
			return false;
		}
		password = password.trim();
		if (password.length() == 0) {
			return false;
		}
		setSudoPassword(password);
		return true;
	}
}
