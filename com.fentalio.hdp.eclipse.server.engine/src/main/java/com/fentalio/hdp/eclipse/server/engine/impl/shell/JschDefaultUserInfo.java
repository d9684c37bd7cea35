/*
 * Completes the prompt callbacks by asking the engine's shell UI for the sudo password, the login
 * password and yes/no answers, and stores any non-null answer on the instance. A null answer
 * returns false, which the caller treats as a refused prompt.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

public class JschDefaultUserInfo extends AbstractUserInfo {
	
	@Override
	public boolean requestSudoPassword() {
		String sudoPwd = IHdpEngine.API.getHdpShellUI().getSudoPassword(getHost());
		
		if(sudoPwd == null) {
			return false;
		}
		
		setSudoPassword(sudoPwd);
		return true;
		
	}

	@Override
	public boolean promptYesNo(String message) {
		return IHdpEngine.API.getHdpShellUI().displayMessage(message);
	}

	@Override
	public boolean requestPassword(String message) {
		String pswd = IHdpEngine.API.getHdpShellUI().getUserPassword(getHost(), getUser());
		
		if(pswd == null) {
			return false;
		}
		
		setPassword(pswd);
		return true;
		
	}
	
	@Override
	public void showMessage(String message) {
		// Uses the base class's cache check, so messages stay hidden once this host and user have
		// a cached password.
		if(hasCachedPassword()) {
			return;
		}
		
		IHdpEngine.API.getHdpShellUI().showMessage(message);
	}

	@Override
	public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
		return IHdpEngine.API.getHdpShellUI().promptKeyboardInteractive(destination, name, instruction, prompt, echo);
	}

}
