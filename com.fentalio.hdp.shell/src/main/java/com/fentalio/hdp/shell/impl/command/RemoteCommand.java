/*
 * Hands file and directory transfers, in both directions, and canonical path lookups to the
 * connection held in the inherited connect field.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IRemote;

import java.io.File;

final class RemoteCommand extends BaseCommand implements IRemote {
    RemoteCommand() {
        super();
    }

    @Override
    public final void copyFileToRemote(final File local, final String remote) throws ShellException {
        connect.copyFileToRemote(local, remote);
    }

    @Override
    public final void copyFileFromRemote(final String remote, final File local) throws ShellException {
        connect.copyFileFromRemote(remote, local);
    }

    @Override
    public final void copyDirectoryToRemote(final File local, final String remote) throws ShellException {
        connect.copyDirectoryToRemote(local, remote);
    }

    @Override
    public final void copyDirectoryFromRemote(final String remote, final File local) throws ShellException {
        connect.copyDirectoryFromRemote(remote, local);
    }

    @Override
    public final String getCanonicalRemotePath(final String path) throws ShellException {
        return connect.getCanonicalRemotePath(path);
    }

    @Override
    public final String getCanonicalRemotePathUri(final String path) throws ShellException {
        // A leading slash is added when the canonical path lacks one, so "tmp/x" becomes "/tmp/x"
        // and "C:/tmp" becomes "/C:/tmp"; paths that already start with "/" are returned
        // unchanged.
        String pre = getCanonicalRemotePath(path);
        if (!pre.startsWith("/")) {
            pre = "/" + pre;
        }
        return pre;
    }
}
