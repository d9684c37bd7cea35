/*
 * Runs Unix commands through the inherited concatArrays and runCommand helpers, building each
 * argument list as the command name, then the options, then the operands. Most methods pass the
 * exit code to checkExitCode. By contrast, test, diff and command read the exit code as their
 * result and never call checkExitCode. echo, eval and command capture output in a StringWriter and
 * strip one trailing newline, while the other methods stream to a Writer the caller supplies or
 * capture nothing.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

final class UnixCommand extends BaseCommand implements IUnix {

    /**
     * commandName becomes the first element, followed only by the flattened options. Output goes
     * to the given writer.
     */
    @Override
    public final void unixExecute(Writer output, String commandName, Options options)
      throws ShellException {
        final String[] command =
          concatArrays(new String[] {commandName}, optionsToArray(options));
        final int exitCode = runCommand(command, null, output, null);
        checkExitCode(commandName, exitCode);
    }

    /**
     * Runs "command" with the options before the name, and never calls checkExitCode. A non-zero
     * exit returns "", so a failure looks the same as empty output. Only one trailing "\n" is
     * removed: "a\n" becomes "a", while "a\n\n" becomes "a\n".
     */
    @Override
    public final String command(Options myOptions, String commandName) throws ShellException {
        String[] command =
          concatArrays(new String[] {"command"}, optionsToArray(myOptions), new String[] {
            commandName});
        final StringWriter result = new StringWriter();
        int exitCode = runCommand(command, null, result, null);
        String retVal = "";
        if (exitCode == 0) {
            retVal = result.toString();
            if (retVal.endsWith("\n")) {
                retVal = retVal.substring(0, retVal.length() - 1);
            }
        }
        return retVal;
    }

    /**
     * The path is the final argument, after the options. The listing is streamed to lsWriter.
     */
    @Override
    public final void ls(Options myOptions, String path, Writer lsWriter) throws ShellException {
        String[] lsCommand =
          concatArrays(new String[] {"ls"}, optionsToArray(myOptions), new String[] {path});
        int exitCode = runCommand(lsCommand, null, lsWriter, null);
        checkExitCode("ls", exitCode);
    }

    /**
     * All directory paths follow the options as separate arguments in a single mkdir run.
     */
    @Override
    public final void mkdir(Options myOptions, String... dirpaths) throws ShellException {
        String[] mkdirCommand =
          concatArrays(new String[] {"mkdir"}, optionsToArray(myOptions), dirpaths);
        int exitCode = runCommand(mkdirCommand, null, null, null);
        checkExitCode("mkdir", exitCode);
    }

    /**
     * All paths are removed in a single rm run, so one failing path fails the whole call through
     * checkExitCode.
     */
    @Override
    public final void rm(Options myOptions, String... paths) throws ShellException {
        String[] rmCommand =
          concatArrays(new String[] {"rm"}, optionsToArray(myOptions), paths);
        int exitCode = runCommand(rmCommand, null, null, null);
        checkExitCode("rm", exitCode);
    }

    /**
     * No options object is used: the varargs go straight after "test". An exit code of 0 gives
     * true, and any other code gives false.
     */
    @Override
    public final boolean test(String... options) throws ShellException {
        boolean retVal = false;
        String[] testCommand = concatArrays(new String[] {"test"}, options);
        int exitCode = runCommand(testCommand, null, null, null);
        if (exitCode == 0) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public final String echo(String msg) throws ShellException {
        String retVal;
        // msg is one argument element, so spaces inside it are not split here.
        final String[] echoCommand = concatArrays(new String[][] {new String[] {"echo", msg}});
        final StringWriter result = new StringWriter();
        int exitCode = runCommand(echoCommand, null, result, null);
        checkExitCode("echo", exitCode);
        retVal = result.toString();
        if (retVal.endsWith("\n")) {
            retVal = retVal.substring(0, retVal.length() - 1);
        }
        return retVal;
    }

    @Override
    public final String eval(String var) throws ShellException {
        String retVal;
        // var is passed as one argument to "eval". As with echo, only a single trailing newline is
        // trimmed from the result.
        final String[] evalCommand = concatArrays(new String[][] {new String[] {"eval", var}});
        final StringWriter result = new StringWriter();
        int exitCode = runCommand(evalCommand, null, result, null);
        checkExitCode("eval", exitCode);
        retVal = result.toString();
        if (retVal.endsWith("\n")) {
            retVal = retVal.substring(0, retVal.length() - 1);
        }
        return retVal;
    }

    /**
     * Returns true when diff exits non-zero. Files that differ and diff errors both return true,
     * and no exception is thrown.
     */
    @Override
    public final boolean diff(Options myOptions, String... paths) throws ShellException {
        boolean retVal = false;
        String[] command =
          concatArrays(new String[] {"diff"}, optionsToArray(myOptions), paths);
        final int exitCode = runCommand(command, null, null, null);
        if (exitCode != 0) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public final void nc(String host, int port, Options myOptions, Reader dataSource,
      Writer dataDest) throws ShellException {
        // Host and port come before the options. dataSource fills the reader slot of runCommand
        // and dataDest the writer slot.
        final String[] command = concatArrays(new String[] {"nc", host, Integer.toString(port)},
          optionsToArray(myOptions));
        final int exitCode = runCommand(command, dataSource, dataDest, null);
        checkExitCode("nc", exitCode);
    }

    @Override
    public final void curl(Options myOptions, Writer output) throws ShellException {
        // Only "curl" and the options are passed, so any URL must be supplied inside myOptions.
        final String[] command =
          concatArrays(new String[] {"curl"}, optionsToArray(myOptions));
        final int exitCode = runCommand(command, null, output, null);
        checkExitCode("curl", exitCode);
    }
}
