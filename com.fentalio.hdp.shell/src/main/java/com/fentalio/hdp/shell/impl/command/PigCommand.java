/*
 * Runs the pig client in three ways: a brief start that executes only "quit;", an inline script
 * passed with -e, or a script file. Each command line is built with runSubcommand, run with the
 * caller's writer, and checked with checkExitCode.
 */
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
        // "-e quit;" makes pig start with -brief and exit at once, so the call only checks that
        // pig runs.
        final String[] args = runSubcommand("pig", null, new String[][] {
                { "-brief", "-e", "quit;" }
        });
        final int exit = runCommand(args, null, writer, null);
        checkExitCode("pig -brief", exit);
    }

    @Override
    public final void pigExec(final Writer writer, final Options opts, final String script) throws ShellException {
        // When opts is null, a null optionArgs is passed to runSubcommand as is.
        String[] optionArgs = null;
        if (opts != null) {
            optionArgs = opts.getOptions();
        }

        // The caller's options come before "-e" and the script text.
        final String[] args = this.runSubcommand("pig", null, optionArgs, new String[] { "-e", script });
        final int exit = this.runCommand(args, null, writer, null);
        this.checkExitCode("pig -e " + script, exit);
    }

    @Override
    public final void pigFile(final Writer writer, final Options opts, final String file) throws ShellException {

        String[] optionArgs = null;
        if (opts != null) {
            optionArgs = opts.getOptions();
        }

        final String[] args = this.runSubcommand("pig", null, optionArgs, new String[] { file });

        final int exit = this.runCommand(args, null, writer, null);
        this.checkExitCode("pig " + file, exit);
    }

}
