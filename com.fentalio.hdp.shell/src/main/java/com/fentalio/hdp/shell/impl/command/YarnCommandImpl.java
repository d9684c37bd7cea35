package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IYarn;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.YarnApplicationInfo;
import com.fentalio.hdp.shell.command.output.YarnApplicationReport;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method builds a "yarn <subcommand> ..." command line, runs it, and for most commands turns
 * a failing exit code into a ShellException through checkExitCode.
 */
final class YarnCommandImpl extends ConfigCommand implements IYarn {

    YarnCommandImpl() {
    }

    @Override
    public final int yarn(Writer stdout, String subcommand, Options options) throws
            ShellException {
        String[] command = runSubcommand("yarn", subcommand, optionsToArray(options));
        // Unlike the other commands, the exit code is handed back to the caller instead of going
        // through checkExitCode, so a failing subcommand does not throw here.
        return runCommand(command, null, stdout, null);
    }

    /* 
     * CLASSNAME
     * run the class named 
     */
    @Override
    public final void classname(Options options, String className) throws ShellException {
        String[] command = runSubcommand("yarn", className, optionsToArray(options));
        int exitcode =
                runCommand(command, null, null, null);

        checkExitCode("yarn classname", exitcode);
    }

    /* 
     * VERSION
     * print the version
     */
    @Override
    public final void version(Writer output) throws ShellException {
        String[] command = runSubcommand("yarn", "version");
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn version", exitcode);

    }

    /* 
     * CLASSPATH
     * prints the class path needed to get the Hadoop jar and the required libraries
     */
    @Override
    public final String[] classpath() throws ShellException {
        String[] command = runSubcommand("yarn", "classpath");
        StringWriter output = new StringWriter();
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn classpath", exitcode);
        // The trailing newline is removed first so that split does not depend on it; the path
        // separator splits the single line into the classpath elements.
        String outputStr = stripTrailingNewline(output);
        // For output "a.jar:b.jar\n" this yields {"a.jar", "b.jar"}. Empty output yields a single
        // empty string, not an empty array.
        return outputStr.split(File.pathSeparator);
    }

    /* 
     * JAR <jar> <main class> <args>
     * run a jar file
     */
    @Override
    public final void jar(String jar, String mainClass, String... args) throws
            ShellException {
        // The jar and its main class argument come first, followed by the caller's args in
        // order.
        String[] command = runSubcommand("yarn", "jar", new String[]{jar, mainClass}, args);
        int exitcode =
                runCommand(command, null, null, null);

        checkExitCode("yarn jar", exitcode);
    }

    /* 
     * APPLICATION <args>
     * prints application(s) report/kill application
     */
    @Override
    public final void application(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "application", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn application", exitcode);
    }

    /*
     * APPLICATION -list <args>
     * list the applications
     */
    @Override
    public final YarnApplicationInfo[] applicationList(Options options) throws ShellException {
        // "-list" is placed ahead of the caller's options so the subcommand always runs in list
        // mode whatever options are passed.
        String[] command = runSubcommand("yarn", "application",
                new String[]{"-list"},
                optionsToArray(options));
        // Output is captured in memory because it has to be parsed; unlike application(), nothing
        // is streamed to a caller's writer.
        StringWriter output = new StringWriter();
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn application -list", exitcode);
        return parseApplicationList(output);
    }

    /*
     * APPLICATION -status <application id>
     * query the application status of the application specified by the application id
     */
    @Override
    public final YarnApplicationReport applicationStatus(String appId) throws ShellException {
        // Passed as a nested array so "-status" and the id travel together as one option and its
        // value.
        String[] command = runSubcommand("yarn", "application", new String[][]{{"-status", appId}});
        StringWriter output = new StringWriter();
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn application -status", exitcode);
        // The whole captured text goes to the report parser; a nonzero exit code is rejected
        // first, so only successful output is parsed.
        return YarnApplicationReport.createYarnApplicationReport(output.toString());
    }

    /* 
     * APPLICATIONATTEMPT <args>
     * prints wanted application attempt(s) report
     */
    @Override
    public final void applicationattempt(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "applicationattempt", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn applicationattempt", exitcode);
    }

    /* 
     * CONTAINER <args>
     * prints container(s) report
     */
    @Override
    public final void container(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "container", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn container", exitcode);
    }

    /* 
     * NODE <args>
     * prints node report(s)
     */
    @Override
    public final void node(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "node", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn node", exitcode);
    }

    /* 
     * QUEUE <args>
     * prints queue(s) info
     */
    @Override
    public final void queue(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "queue", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn queue", exitcode);
    }

    /* 
     * LOGS <args>
     * dump the container logs
     */
    @Override
    public final void logs(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "logs", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn logs", exitcode);
    }

    /* 
     * CLUSTER <args>
     * print cluster status
     */
    @Override
    public final void cluster(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "cluster", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn cluster", exitcode);
    }

    /* 
     * DAEMONLOG <args>
     * get/set the log level for the particular service
     */
    @Override
    public final void daemonlog(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "daemonlog", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn daemonlog", exitcode);
    }

    /* 
     * RESOURCEMANAGER -format-state-store
     * format the resourcemanager state store
     */
    @Override
    public final void resourcemanagerFormat(Writer output) throws ShellException {
        // Uses the same error label as resourcemanager(), so a failure message does not tell the
        // two apart.
        String[] command = runSubcommand("yarn", "resourcemanager", new String[][]{{"-format-state-store"}});
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn resourcemanager", exitcode);
    }

    /* 
     * RESOURCEMANAGER
     * start resource manager
     */
    @Override
    public final void resourcemanager(Writer output) throws ShellException {
        // Starts a daemon in the foreground; runCommand returns only when the process exits, so
        // this call blocks for the daemon's lifetime.
        String[] command = runSubcommand("yarn", "resourcemanager");
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn resourcemanager", exitcode);
    }

    /* 
     * NODEMANAGER
     * start nodemanager
     */
    @Override
    public final void nodemanager(Writer output) throws ShellException {
        String[] command = runSubcommand("yarn", "nodemanager");
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn nodemanager", exitcode);
    }

    /* 
     * TIMELINESERVER
     * start the TimeLineServer
     */
    @Override
    public final void timelineserver(Writer output) throws ShellException {
        String[] command = runSubcommand("yarn", "timelineserver");
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn timelineserver", exitcode);
    }

    /* 
     * SHAREDCACHEMANAGER
     * run the SharedCacheManager as a standalone daemon
     */
    @Override
    public final void sharedcachemanager(Writer output) throws ShellException {
        String[] command = runSubcommand("yarn", "sharedcachemanager");
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn sharedcachemanager", exitcode);
    }

    /* 
     * RMADMIN <args>
     * run ResourceManager admin client
     */
    @Override
    public final void rmadmin(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "rmadmin", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn rmadmin", exitcode);
    }

    /* 
     * SCMADMIN <args>
     * run SharedCacheManager admin client
     */
    @Override
    public final void scmadmin(Writer output, Options options) throws ShellException {
        String[] command = runSubcommand("yarn", "scmadmin", optionsToArray(options));
        int exitcode =
                runCommand(command, null, output, null);

        checkExitCode("yarn scmadmin", exitcode);
    }

    // Skips everything up to the "Application-Id" header line, then parses each following line
    private static YarnApplicationInfo[] parseApplicationList(StringWriter output) throws ShellException {
        try {
            String outputStr = output.toString();
            StringReader reader = new StringReader(outputStr);
            LineNumberReader lineReader = new LineNumberReader(reader);
            String line = lineReader.readLine();
            boolean applicationArrayFound = false;
            List<YarnApplicationInfo> tmpList = new ArrayList<>();
            // The header line itself is never parsed; only lines after the first one starting with
            // "Application-Id" (ignoring leading spaces) reach the parser. If no such header
            // appears, the result is an empty array, not an error.
            while (line != null) {
                if (applicationArrayFound) {
                    YarnApplicationInfo yai = YarnApplicationInfo.
                            createYarnApplicationInfo(line);
                    // A null from createYarnApplicationInfo means the line could not be parsed, so
                    // blank or malformed lines after the header are dropped rather than failing
                    // the whole listing.
                    if (yai != null) {
                        tmpList.add(yai);
                    }
                } else if (line.trim().startsWith("Application-Id")) {
                    applicationArrayFound = true;
                }
                line = lineReader.readLine();
            }
            return tmpList.toArray(new YarnApplicationInfo[tmpList.size()]);
        } catch (IOException ex) {
            // Reading from an in-memory StringReader is not expected to fail, but readLine
            // declares IOException, so it is rewrapped to keep the ShellException-only contract.
            throw new ShellException("Fail to read output, " + ex.getMessage(), ex);
        }
    }

}
