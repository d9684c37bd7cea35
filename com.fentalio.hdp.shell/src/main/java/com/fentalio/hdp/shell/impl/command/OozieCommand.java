/*
 * Builds and runs command lines for the oozie client's version, job and jobs subcommands, then
 * parses their text output into a version string, a job id or an array of OozieJobOutputStatus
 * records. Each call goes through the inherited runSubcommand, runCommand and checkExitCode
 * helpers, and output is captured in a StringWriter when a value has to be returned. When a job
 * does not use properties, buildRemoteConfig uploads the property content and merges it with the
 * config file on the remote host. The merged file's path is kept in remoteOutputPath, and
 * job(OozieJob, Writer) removes it through deleteRemoteOutput once the command has finished. The
 * field holds one path at a time, so each job call must reach that cleanup before the next call
 * sets it.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IOozie;
import com.fentalio.hdp.shell.command.input.OozieJob;
import com.fentalio.hdp.shell.command.input.OozieJobStatus;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.OozieJobOutputStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

final class OozieCommand extends ConfigCommand implements IOozie {
    /**
     * Remote path of the merged config written by buildRemoteConfig, or null when none is pending;
     * deleteRemoteOutput removes the file and resets the field to null.
     */
    private String remoteOutputPath;

    OozieCommand() {
        super();

    }

    @Override
    public final void version(Writer writer) throws ShellException {
        final String[] args = runSubcommand("oozie", "version");

        // The client's output goes to the caller's writer, so the String overload can capture it
        // for parsing.
        final int exit = runCommand(args, null, writer, null);
        checkExitCode("oozie version", exit);
    }

    // Returns the text after the first ':' of the version output
    @Override
    public final String version() throws ShellException {
        final StringWriter sw = new StringWriter();
        version(sw);

        // The trailing newline is stripped first so it never ends up in the returned value; for
        // output "Oozie client build version: X", idx points at the colon and the trimmed result
        // is "X".
        String ver = stripTrailingNewline(sw);
        final int idx = ver.indexOf(':');
        // An idx of -1 (no colon) or 0 (colon first) leaves no label to strip, so null is returned
        // instead of a version.
        if (idx <= 0) {
            return null;
        }
        ver = ver.substring(idx + 1).trim();

        return ver;
    }

    @Override
    public final void job(final OozieJob job, final Writer writer) throws ShellException {
        final String[] jobArgs;
        // A null job adds no options, so the client runs as a bare "oozie job".
        if (job == null) {
            jobArgs = new String[0];
        } else {
            String config = job.getConfig();
            // Without properties, the property content is merged with the config file on the
            // remote host, and the merged file's path replaces config for -config.
            if (!job.getUsingProperties()) {
                config = buildRemoteConfig(config, job.getPropertyContent());
            }
            final ArrayList<String> args = new ArrayList<String>();
            // With properties, each property becomes "-D" followed by "name=value" as two
            // arguments; properties whose value is null are skipped.
            if (job.getUsingProperties()) {
                for (final String name : job.getPropNames()) {
                    final String value = job.getPropValue(name);
                    if (value != null) {
                        args.add("-D");
                        args.add(name + "=" + value);
                    }
                }
            }
            // From here on, each non-null string getter adds the option name and its value as two
            // separate arguments, and each true boolean getter adds a bare flag, in this fixed
            // order whatever order the caller set them in.
            final String action = job.getAction();
            if (action != null) {
                args.add("-action");
                args.add(action);
            }
            if (job.getAllruns()) {
                args.add("-allruns");
            }
            final String auditlog = job.getAuditlog();
            if (auditlog != null) {
                args.add("-auditlog");
                args.add(auditlog);
            }
            final String auth = job.getAuth();
            if (auth != null) {
                args.add("-auth");
                args.add(auth);
            }
            final String change = job.getChange();
            if (change != null) {
                args.add("-change");
                args.add(change);
            }
            final String origConfig = job.getConfig();
            // -config gets the merged remote path when one was built; otherwise it gets the
            // caller's own config value.
            if (config != null) {
                args.add("-config");
                args.add(config);
            } else if (origConfig != null) {
                args.add("-config");
                args.add(origConfig);
            }
            final String configcontent = job.getConfigcontent();
            if (configcontent != null) {
                args.add("-configcontent");
                args.add(configcontent);
            }
            final String coordinator = job.getCoordinator();
            if (coordinator != null) {
                args.add("-coordinator");
                args.add(coordinator);
            }
            final String data = job.getData();
            if (data != null) {
                args.add("-data");
                args.add(data);
            }
            if (job.getDebug()) {
                args.add("-debug");
            }
            final String definition = job.getDefinition();
            if (definition != null) {
                args.add("-definition");
                args.add(definition);
            }
            final String diff = job.getDiff();
            if (diff != null) {
                args.add("-diff");
                args.add(diff);
            }
            final String doas = job.getDoas();
            if (doas != null) {
                args.add("-doas");
                args.add(doas);
            }
            if (job.getDryrun()) {
                args.add("-dryrun");
            }
            final String errorlog = job.getErrorlog();
            if (errorlog != null) {
                args.add("-errorlog");
                args.add(errorlog);
            }
            if (job.getFailed()) {
                args.add("-failed");
            }
            final String filter = job.getFilter();
            if (filter != null) {
                args.add("-filter");
                args.add(filter);
            }
            final String ignore = job.getIgnore();
            if (ignore != null) {
                args.add("-ignore");
                args.add(ignore);
            }
            final String info = job.getInfo();
            if (info != null) {
                args.add("-info");
                args.add(info);
            }
            final String interval = job.getInterval();
            if (interval != null) {
                args.add("-interval");
                args.add(interval);
            }
            final String kill = job.getKill();
            if (kill != null) {
                args.add("-kill");
                args.add(kill);
            }
            final String len = job.getLen();
            if (len != null) {
                args.add("-len");
                args.add(len);
            }
            if (job.getLocaltime()) {
                args.add("-localtime");
            }
            final String log = job.getLog();
            if (log != null) {
                args.add("-log");
                args.add(log);
            }
            final String logfilter = job.getLogfilter();
            if (logfilter != null) {
                args.add("-logfilter");
                args.add(logfilter);
            }
            if (job.getNocleanup()) {
                args.add("-nocleanup");
            }
            final String offset = job.getOffset();
            if (offset != null) {
                args.add("-offset");
                args.add(offset);
            }
            final String oozie = job.getOozie();
            if (oozie != null) {
                args.add("-oozie");
                args.add(oozie);
            }
            final String order = job.getOrder();
            if (order != null) {
                args.add("-order");
                args.add(order);
            }
            final String poll = job.getPoll();
            if (poll != null) {
                args.add("-poll");
                args.add(poll);
            }
            if (job.getRefresh()) {
                args.add("-refresh");
            }
            final String rerun = job.getRerun();
            if (rerun != null) {
                args.add("-rerun");
                args.add(rerun);
            }
            final String resume = job.getResume();
            if (resume != null) {
                args.add("-resume");
                args.add(resume);
            }
            if (job.getRun()) {
                args.add("-run");
            }
            final String slachange = job.getSlachange();
            if (slachange != null) {
                args.add("-slachange");
                args.add(slachange);
            }
            final String sladisable = job.getSladisable();
            if (sladisable != null) {
                args.add("-sladisable");
                args.add(sladisable);
            }
            final String slaenable = job.getSlaenable();
            if (slaenable != null) {
                args.add("-slaenable");
                args.add(slaenable);
            }
            final String start = job.getStart();
            if (start != null) {
                args.add("-start");
                args.add(start);
            }
            if (job.getSubmit()) {
                args.add("-submit");
            }
            final String suspend = job.getSuspend();
            if (suspend != null) {
                args.add("-suspend");
                args.add(suspend);
            }
            final String timeout = job.getTimeout();
            if (timeout != null) {
                args.add("-timeout");
                args.add(timeout);
            }
            final String timezone = job.getTimezone();
            if (timezone != null) {
                args.add("-timezone");
                args.add(timezone);
            }
            final String update = job.getUpdate();
            if (update != null) {
                args.add("-update");
                args.add(update);
            }
            final String value = job.getValue();
            if (value != null) {
                args.add("-value");
                args.add(value);
            }
            if (job.getVerbose()) {
                args.add("-verbose");
            }
            jobArgs = args.toArray(new String[args.size()]);
        }
        final String[] args = runSubcommand("oozie", "job", jobArgs);

        // The finally removes the merged remote file whether the command fails or succeeds; when
        // no merged file was built (null job or a properties job), deleteRemoteOutput returns at
        // once.
        try {
            final int exit = runCommand(args, null, writer, null);
            checkExitCode("oozie job", exit);
        } finally {
            deleteRemoteOutput();
        }
    }

    @Override
    public final String job(final OozieJob job) throws ShellException {
        final StringWriter sw = new StringWriter();
        job(job, sw);

        // trim removes leading and trailing whitespace, including the final newline.
        String cont = sw.toString().trim();
        if (cont.endsWith("\n")) {
            cont = cont.substring(0, cont.length() - 1);
        }
        // Only output that begins with "job: " yields an id: "job: ABC" returns "ABC", and
        // anything else returns null.
        if (!cont.startsWith("job: ")) {
            return null;
        }
        return cont.substring("job: ".length());
    }

    @Override
    public final void jobStatus(final OozieJobStatus status, final Writer writer) throws ShellException {
        final String[] jobArgs;
        // A null status adds no options, so the client runs as a bare "oozie jobs".
        if (status == null) {
            jobArgs = new String[0];
        } else {
            final ArrayList<String> args = new ArrayList<String>();
            final String auth = status.getAuth();
            if (auth != null) {
                args.add("-auth");
                args.add(auth);
            }
            final String bulk = status.getBulk();
            if (bulk != null) {
                args.add("-bulk");
                args.add(bulk);
            }
            final String doas = status.getDoas();
            if (doas != null) {
                args.add("-doas");
                args.add(doas);
            }
            final String filter = status.getFilter();
            if (filter != null) {
                args.add("-filter");
                args.add(filter);
            }
            final String jobtype = status.getJobtype();
            if (jobtype != null) {
                args.add("-jobtype");
                args.add(jobtype);
            }
            // kill, resume, suspend and verbose are booleans that add a bare flag when true.
            if (status.getKill()) {
                args.add("-kill");
            }
            final String len = status.getLen();
            if (len != null) {
                args.add("-len");
                args.add(len);
            }
            // Only the presence of localtime matters; its string value is never passed to the
            // client.
            final String localtime = status.getLocaltime();
            if (localtime != null) {
                args.add("-localtime");
            }
            final String offset = status.getOffset();
            if (offset != null) {
                args.add("-offset");
                args.add(offset);
            }
            final String oozie = status.getOozie();
            if (oozie != null) {
                args.add("-oozie");
                args.add(oozie);
            }
            if (status.getResume()) {
                args.add("-resume");
            }
            if (status.getSuspend()) {
                args.add("-suspend");
            }
            final String timezone = status.getTimezone();
            if (timezone != null) {
                args.add("-timezone");
                args.add(timezone);
            }
            if (status.getVerbose()) {
                args.add("-verbose");
            }
            jobArgs = args.toArray(new String[args.size()]);
        }
        // The plural "jobs" subcommand lists jobs, and its output is what the parsing overload
        // reads.
        final String[] args = runSubcommand("oozie", "jobs", jobArgs);

        final int exit = runCommand(args, null, writer, null);
        checkExitCode("oozie jobs", exit);
    }

    @Override
    public final OozieJobOutputStatus[] jobStatus(final OozieJobStatus status) throws ShellException {
        final StringWriter sw = new StringWriter();
        jobStatus(status, sw);

        final ArrayList<OozieJobOutputStatus> statuses = new ArrayList<OozieJobOutputStatus>();
        final StringReader sr = new StringReader(sw.toString());
        final LineNumberReader lineReader = new LineNumberReader(sr);
        String rest;
        // trash lines
        // JOB ID * APP NAME * USER * GROUP * STATUS * CREATED TIME * STARTED * ENDTIME
        //
        try {
            // The first two lines are discarded; after that, each loop pass takes one record line
            // and discards the line after it, so records are expected on every other line.
            lineReader.readLine();
            lineReader.readLine();
            rest = lineReader.readLine();
            while (rest != null) {
                lineReader.readLine();
                // The job id is the text before the first space; each later field is read the same
                // way, taking text up to the next space and trimming the remainder so runs of
                // padding spaces collapse.
                int spaceIndex = rest.indexOf(' ');
                final String jobID = rest.substring(0, spaceIndex);
                rest = rest.substring(spaceIndex + 1).trim();
                spaceIndex = rest.indexOf(' ');
                String name = rest.substring(0, spaceIndex);
                rest = rest.substring(spaceIndex + 1).trim();
                String state;
                // When the app name runs into the status column, the two arrive as one token;
                // these four status words are split off its end, so "myappRUNNING" gives name
                // "myapp" and state "RUNNING". Any other status is recognized only when a space
                // separates it.
                if (name.endsWith("RUNNING")) {
                    state = "RUNNING";
                    name = name.substring(0, name.length() - state.length());
                } else if (name.endsWith("SUCCEEDED")) {
                    state = "SUCCEEDED";
                    name = name.substring(0, name.length() - state.length());
                } else if (name.endsWith("KILLED")) {
                    state = "KILLED";
                    name = name.substring(0, name.length() - state.length());
                } else if (name.endsWith("FAILED")) {
                    state = "FAILED";
                    name = name.substring(0, name.length() - state.length());
                } else {
                    // The name token held no status, so the status is the next space-separated
                    // token.
                    spaceIndex = rest.indexOf(' ');
                    state = rest.substring(0, spaceIndex);
                    rest = rest.substring(spaceIndex + 1).trim();
                }
                spaceIndex = rest.indexOf(' ');
                final String user = rest.substring(0, spaceIndex);
                rest = rest.substring(spaceIndex + 1).trim();
                spaceIndex = rest.indexOf(' ');
                final String group = rest.substring(0, spaceIndex);
                rest = rest.substring(spaceIndex + 1).trim();
                // the created time spans the first three space separated tokens
                spaceIndex = rest.indexOf(' ', rest.indexOf(' ', rest.indexOf(' ') + 1) + 1);
                final String create = rest.substring(0, spaceIndex);
                // Everything after the created time, spaces included, becomes the stop value: rest
                // "A B C D E" gives create "A B C" and stop "D E".
                final String stop = rest.substring(spaceIndex + 1).trim();

                final OozieJobOutputStatus st = new OozieJobOutputStatus(jobID, name, state, user, group, create, stop);

                statuses.add(st);

                rest = lineReader.readLine();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ShellException(-1, "Fail to parse Job status, " + e.getMessage());
        }
        return statuses.toArray(new OozieJobOutputStatus[statuses.size()]);
    }

    /**
     * Workaround, copy properties to remote.
     * 
     * @param config
     * @param content
     * @throws ShellException
     */
    private String buildRemoteConfig(final String config, final String content) throws ShellException {
        // Both helpers are initialized with this command's connection and writers, so the copy,
        // sed and rm steps all run against the same remote host.
        final RemoteCommand remote = new RemoteCommand();
        remote.init(this.connect, this.outWriter, this.errWriter);
        final UnixCommand unix = new UnixCommand();
        unix.init(this.connect, this.outWriter, this.errWriter);

        File ftemp = null;
        FileWriter writer = null;
        String remoteTempFile = null;
        try {
            ftemp = File.createTempFile("oozie_job", ".properties");
            writer = new FileWriter(ftemp);
            writer.write(content);
            // The writer is closed so the content is on disk before the copy, and it is set to
            // null so the finally block does not close it a second time.
            writer.close();
            writer = null;

            // The remote names reuse the local temp file's name, which createTempFile makes
            // unique; p_ marks the uploaded properties and r_ the merged output.
            remoteTempFile = "/tmp/p_" + ftemp.getName();
            remoteOutputPath = "/tmp/r_" + ftemp.getName();
            remote.copyFileToRemote(ftemp, remoteTempFile);

            // sed -n with the script "w<path>" prints nothing but writes every input line to that
            // path, reading the uploaded properties first and then config, so the merged file is
            // the properties followed by the config's lines.
            unix.unixExecute(null, "sed", new Options("-n", "w" + remoteOutputPath, remoteTempFile, config));
        } catch (final IOException e) {
            e.printStackTrace();
            throw new ShellException(-1, "Fail to create properties file, " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final Exception e) {
                } // no-op
            }

            // Whether or not sed succeeded, the uploaded copy is removed and the local temp file
            // is deleted; only the merged file is left, for deleteRemoteOutput to remove after the
            // job runs.
            if (remoteTempFile != null) {
                unix.rm(new Options("-f"), remoteTempFile);
            }
            if (ftemp != null) {
                ftemp.delete();
            }
        }
        // The returned path is also kept in the field so the finally block in job can find it.
        return remoteOutputPath;
    }

    private void deleteRemoteOutput() throws ShellException {
        // Nothing is pending when no merged file was built.
        if (remoteOutputPath == null) {
            return;
        }
        final UnixCommand unix = new UnixCommand();
        unix.init(this.connect, this.outWriter, this.errWriter);
        unix.rm(new Options("-f"), remoteOutputPath);
        // Clearing the field means a repeated call issues no second rm, and the next job starts
        // with no pending path.
        remoteOutputPath = null;
    }
}
