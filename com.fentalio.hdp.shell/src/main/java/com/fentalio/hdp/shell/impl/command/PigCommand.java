package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IPig;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Writer;

final class PigCommand extends ConfigCommand implements IPig {
    PigCommand() {
        super();
    }

    @Override
    public final void pigBridf(final Writer writer) throws ShellException {
        // "quit;" makes pig exit right after printing its brief banner, so the call does not hang
        // on an interactive prompt.
        final String[] cmdc = runSubcommand("pig", null, new String[][] {
                { "-brief", "-e", "quit;" }
        });
        final int exit = runCommand(cmdc, null, writer, null);
        checkExitCode("pig -brief", exit);
    }

    @Override
    public final void pigExec(final Writer writer, final Options opts, final String ptxt) throws ShellException {
        String[] opt = null;
        if (opts != null) {
            opt = opts.getOptions();
        }

        // The options go before "-e", so they are handed to pig rather than becoming part of the
        // script text.
        final String[] cmdc = this.runSubcommand("pig", null, opt, new String[] { "-e", ptxt });
        final int exit = this.runCommand(cmdc, null, writer, null);
        // The whole script text appears in the failure message.
        this.checkExitCode("pig -e " + ptxt, exit);
    }

    @Override
    public final void pigFile(final Writer writer, final Options opts, final String f) throws ShellException {

        String[] opt = null;
        if (opts != null) {
            opt = opts.getOptions();
        }

        final String[] cmdc = this.runSubcommand("pig", null, opt, new String[] { f });

        final int exit = this.runCommand(cmdc, null, writer, null);
        this.checkExitCode("pig " + f, exit);
    }

}
