/*
 * Wraps another local shell. On Windows with a configured Cygwin home, every command and script
 * runs through that installation's bash as a login shell; otherwise calls go to the delegate
 * unchanged. The Cygwin home is read once, when the class loads, and is shared by all instances.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import java.io.File;
import java.io.Writer;
import java.util.Map;

final class CygwinLocalShell implements ILocalShell {
    private ILocalShell delegate;

    /**
     * Stays null off Windows; null makes every execute method pass its input on unchanged.
     */
    private static String cygwinHome;

    static {
        boolean window = IHdpEngine.API.isWindow();
        if (window) {
            cygwinHome = IHdpCommon.API.getEnvConfiguration().getCygwinHome();
        }
    }

    CygwinLocalShell(Writer logWriter, Writer errorWriter) {
        delegate = IHdpEngine.API.createLocalShell(logWriter, errorWriter);
    }

    @Override
    public final void setEnv(Map<String, String> variables) {
        delegate.setEnv(variables);
    }

    @Override
    public final int execute(String[] command, Writer logWriter, Writer errorWriter)
            throws Exception {
        if (cygwinHome != null) {
            command = wrapWithCygwin(command);
        }
        return delegate.execute(command, logWriter, errorWriter);
    }

    @Override
    public final int executeScript(String[] command,
            IShellOutputMonitor monitor) throws Exception {
        if (cygwinHome != null) {
            command = wrapWithCygwin(command);
        }
        return delegate.executeScript(command, monitor);
    }

    @Override
    public final int executeScript(String script, IShellOutputMonitor monitor)
            throws Exception {
        if (cygwinHome != null) {
            // The script is wrapped in double quotes after -c, so ls -l becomes <home>/bin/bash
            // --login -c "ls -l" with the platform separator.
            script = cygwinHome + File.separator + "bin" + File.separator
                    + "bash --login -c \"" + script + "\"";
        }
        return delegate.executeScript(script, monitor);
    }

    /**
     * Joins the arguments with single spaces into one bash -c string: {ls, -l, /tmp} becomes
     * [<home>/bin/bash, --login, -c, "ls -l /tmp"]. The array needs at least one element, since
     * command[0] is read.
     */
    private static String[] wrapWithCygwin(String[] command) {
        if (cygwinHome == null) {
            return command;
        }
        StringBuilder buffer = new StringBuilder(command[0]);
        for (int i = 1; i < command.length; i++) {
            buffer.append(" ").append(command[i]);
        }
        String[] wrappedCommand = new String[4];
        wrappedCommand[0] = cygwinHome + File.separator + "bin"
                + File.separator + "bash";
        wrappedCommand[1] = "--login";
        wrappedCommand[2] = "-c";
        wrappedCommand[3] = buffer.toString();
        return wrappedCommand;
    }
}
