/*
 * Builds and runs Rscript command lines. The setters store options in fields, and each exec method
 * combines those stored options with an optional script file, script arguments or -e expressions
 * through buildRscriptArgs before running the result and checking its exit code. The fields are
 * never reset, so options set once apply to every later run on the same instance.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IRscript;

import java.io.Writer;
import java.util.ArrayList;

final class RscriptCommand extends BaseCommand implements IRscript {
    /**
     * Set by the setters below and read by buildRscriptArgs on every run; they keep their values
     * between exec calls.
     */
    private boolean help;
    private boolean version;
    private boolean verbose;
    private String[] defaultPackages;
    private boolean save;
    private boolean noEnviron;
    private boolean noSiteFile;
    private boolean noInitFile;
    private boolean restore;

    private boolean vanilla;

    RscriptCommand() {
        super();
    }

    @Override
    public final void execFile(final Writer writer, final String fileName, final String[] args) throws ShellException {
        // The script file goes after all options, and its arguments follow it.
        final String[] cmdc = buildRscriptArgs(fileName, args, null);

        final int exit = runCommand(cmdc, null, writer, null);
        checkExitCode("Rscript", exit);
    }

    @Override
    public final void execExpression(final Writer writer, final String[] expressions) throws ShellException {
        final String[] args = buildRscriptArgs(null, null, expressions);

        final int exit = runCommand(args, null, writer, null);
        checkExitCode("Rscript", exit);
    }

    @Override
    public final void exec(final Writer writer) throws ShellException {
        // Runs Rscript with only the stored options, with no file and no expressions.
        final String[] args = buildRscriptArgs(null, null, null);

        final int exit = runCommand(args, null, writer, null);
        checkExitCode("Rscript", exit);
    }

    //
    // ------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------
    //

    @Override
    public final void setHelp(final boolean v) {
        help = v;
    }

    @Override
    public final void setVersion(final boolean v) {
        version = v;
    }

    @Override
    public final void setVerbose(final boolean v) {
        verbose = v;
    }

    @Override
    public final void setDefaultPackages(final String[] v) {
        defaultPackages = v;
    }

    @Override
    public final void setSave(final boolean v) {
        save = v;
    }

    @Override
    public final void setNoEnviron(final boolean v) {
        noEnviron = v;
    }

    @Override
    public final void setNoSiteFile(final boolean v) {
        noSiteFile = v;
    }

    @Override
    public final void setNoInitFile(final boolean v) {
        noInitFile = v;
    }

    @Override
    public final void setRestore(final boolean v) {
        restore = v;
    }

    @Override
    public final void setVanila(final boolean v) {
        vanilla = v;
    }

    //
    // ------------------------------------------------------------------
    // Utility
    // ------------------------------------------------------------------
    //

    private String[] buildRscriptArgs(final String fileName, final String[] args, final String[] expressions) {
        // The arguments are added in a fixed order: the program name, then the help, version and
        // verbose flags, default packages, save and restore options, then -e expressions, the file
        // name, and finally the script arguments, so Rscript's own options always come before the
        // file.
        final ArrayList<String> arg = new ArrayList<String>();

        arg.add("Rscript");

        if (help) {
            arg.add("--help");
        }
        if (version) {
            arg.add("--version");
        }
        if (verbose) {
            arg.add("--verbose");
        }
        // The packages are joined with commas: {"stats","utils"} gives
        // "--default-packages=stats,utils"; a null or empty array adds nothing.
        if (defaultPackages != null && defaultPackages.length > 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append("--default-packages=");
            sb.append(defaultPackages[0]);
            for (int i = 1; i < defaultPackages.length; i++) {
                sb.append(",").append(defaultPackages[i]);
            }
            arg.add(sb.toString());
        }

        // When vanilla is set, the save, restore, environ, site-file and init-file setters are
        // ignored, and --save or --restore can never be added.
        if (vanilla) {
            // vanilla implies all the --no-* options
            arg.add("--no-save");
            arg.add("--no-restore");
            arg.add("--no-site-file");
            arg.add("--no-init-file");
            arg.add("--no-environ");
        } else {
            if (save) {
                arg.add("--save");
            }
            if (noEnviron) {
                arg.add("--no-environ");
            }
            if (noSiteFile) {
                arg.add("--no-site-file");
            }
            if (noInitFile) {
                arg.add("--no-init-file");
            }
            if (restore) {
                arg.add("--restore");
            }
        }

        if (expressions != null) {
            // Each expression gets its own "-e", so two expressions give "-e a -e b".
            for (final String expr : expressions) {
                arg.add("-e");
                arg.add(expr);
            }
        }

        if (fileName != null) {
            arg.add(fileName);
        }

        // Arguments follow the file name, so Rscript hands them to the script rather than reading
        // them as its own options.
        if (args != null) {
            for (final String a : args) {
                arg.add(a);
            }
        }

        return arg.toArray(new String[arg.size()]);
    }
}
