/*
 * Turns each IHdfs operation into an argument array for the external hdfs program, runs it through
 * the inherited runCommand and returns the exit code, the raw output or objects parsed from that
 * output. Operations under "dfs" build their arguments through buildArgs, which puts "dfs" and the
 * action flag ahead of any options and paths; other subcommands call buildCommand directly. Output
 * is streamed to a Writer supplied by the caller, dropped by passing null, or captured in a
 * StringWriter and split into lines for parsing. Where output is parsed, checkExitCode is called
 * on the exit code before parsing starts. The class has no fields, so its calls share no state.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.CheckSumInfo;
import com.fentalio.hdp.shell.command.output.CountInfo;
import com.fentalio.hdp.shell.command.output.FileInfo;
import com.fentalio.hdp.shell.command.output.FineAccessControlList;
import com.fentalio.hdp.shell.command.output.UserGroupsInfo;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every public method is final and follows one shape: build the argument array, call runCommand
 * with null as its second and fourth arguments, then pass the returned code to checkExitCode with
 * a label naming the command. The exceptions are hdfs, dfs, dfsTest and snapshotDiff, which hand
 * the code back to the caller.
 */
final class HdfsCommandImpl extends BaseCommand implements IHdfs {
    /**
     * Generic entry point. The command names any hdfs subcommand and the options follow it. The
     * exit code is returned as is instead of going through checkExitCode.
     */
    @Override
    public final int hdfs(Writer stdout, String command, Options options) throws ShellException {
        String[] args = buildCommand("hdfs", command, new String[][]{optionsToArray(options)});
        return runCommand(args, null, stdout, null);
    }

    @Override
    public final String[] classpath() throws ShellException {
        String[] args = this.buildCommand("hdfs", "classpath", new String[0][]);
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs classpath", this.runCommand(args, null, out, null));
        return out.toString().split(File.pathSeparator);
    }

    /**
     * Like hdfs but fixed to the dfs subcommand. The options carry the action and its arguments,
     * and the exit code is returned unchecked.
     */
    @Override
    public final int dfs(Writer stdout, Options options) throws ShellException {
        String[] args = buildCommand("hdfs", "dfs", new String[][]{optionsToArray(options)});
        return runCommand(args, null, stdout, null);
    }

    /**
     * srcs is the only parameter group, so every source and the final destination go on the
     * command line in the order given, after "-appendToFile".
     */
    @Override
    public final void dfsAppendToFile(String... srcs) throws ShellException {
        String[] args = buildArgs("hdfs", "-appendToFile", srcs);
        this.checkExitCode("hdfs dfs -appendToFile", this.runCommand(args, null, null, null));
    }

    /**
     * File contents go straight to the caller's Writer and are never buffered here.
     */
    @Override
    public final void dfsCat(Writer stdout, Options options, String... sources) throws ShellException {
        String[] args = buildArgs("hdfs", "-cat", optionsToArray(options), sources);
        this.checkExitCode("hdfs dfs -cat", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final CheckSumInfo[] dfsChecksum(String... sources) throws ShellException {
        String[] args = buildArgs("hdfs", "-checksum", sources);
        StringWriter out = new StringWriter();
        checkExitCode("hdfs dfs -checksum", runCommand(args, null, out, null));
        // Each line of output becomes one CheckSumInfo. Java's split drops trailing empty strings,
        // so output of n lines that each end in a newline gives exactly n entries.
        String[] checkSumLine = out.toString().split("\n");
        CheckSumInfo[] checkSumInfos = new CheckSumInfo[checkSumLine.length];

        for(int i = 0; i < checkSumLine.length; ++i) {
            checkSumInfos[i] = new CheckSumInfo(checkSumLine[i]);
        }

        return checkSumInfos;
    }

    @Override
    public final void dfsChgrp(Options options, String group, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-chgrp", optionsToArray(options), new String[]{group}, paths);
        this.checkExitCode("hdfs dfs -chgrp", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsChmod(Options options, String mode, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-chmod", optionsToArray(options), new String[]{mode}, paths);
        this.checkExitCode("hdfs dfs -chmod", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsChown(Options options, String ownerAndGroup, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-chown", optionsToArray(options), new String[]{ownerAndGroup}, paths);
        this.checkExitCode("hdfs dfs -chown", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsCopyFromLocal(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-copyFromLocal", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -copyFromLocal", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsCopyToLocal(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-copyToLocal", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -copyToLocal", this.runCommand(args, null, null, null));
    }

    @Override
    public final CountInfo[] dfsCount(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-count", optionsToArray(options), paths);
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -count", this.runCommand(args, null, out, null));
        // Both flags are read from the options the caller passed, not from the output, because
        // that output carries no marker of which columns it contains.
        boolean dropHead = false;
        boolean hasQuota = false;
        // With null options neither flag is set, and every line is parsed as a plain count row
        // with no header.
        if(options != null) {
            String[] opts = options.getOptions();
            int count = opts.length;

            for(int k = 0; k < count; ++k) {
                String opt = opts[k];
                // Only exact tokens are recognised. A combined token such as "-qv" sets neither
                // flag.
                if("-q".equals(opt)) {
                    hasQuota = true;
                } else if("-v".equals(opt)) {
                    dropHead = true;
                }
            }
        }

        String output = out.toString();
        String[] lines = output.split("\n");
        // with -v the first line is a column header
        int skip = dropHead?1:0;
        CountInfo[] countInfos = new CountInfo[lines.length - skip];

        for(int j = 0; j < countInfos.length; ++j) {
            countInfos[j] = new CountInfo(lines[j + skip], hasQuota);
        }

        return countInfos;
    }

    @Override
    public final void dfsCp(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-cp", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -cp", this.runCommand(args, null, null, null));
    }

    @Override
    public final String dfsCreateSnapshot(String path) throws ShellException {
        // The path is the only argument, so hdfs chooses the snapshot name, and that name has to
        // be recovered from the printed output.
        String[] args = buildArgs("hdfs", "-createSnapshot", new String[][]{{path}});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -createSnapshot", this.runCommand(args, null, out, null));
        String res = out.toString();
        // Output without the expected prefix causes a ShellException instead of a guessed name.
        if(!res.startsWith("Created snapshot ")) {
            throw new ShellException("Invalid createSnapshot output string: " + res);
        } else {
            res = res.substring("Created snapshot ".length());
            // This keeps only the part after the last slash of the printed snapshot
            // path. With "Created snapshot /data/.snapshot/s1\n" the name is "s1\n" before the
            // newline is trimmed. If there is no slash, lastIndexOf returns -1 and the whole
            // remainder is kept.
            int nameStart = res.lastIndexOf('/') + 1;
            String name = res.substring(nameStart);
            // Only a single trailing line feed is removed.
            if(name.endsWith("\n")) {
                name = name.substring(0, name.length() - 1);
            }

            return name;
        }
    }

    @Override
    public final String dfsCreateSnapshot(String path, String snapshotName) throws ShellException {
        // With an explicit name, the result is everything after the prefix, left as is, including
        // the printed path and any trailing newline. If the prefix is missing, the whole output is
        // returned rather than throwing, unlike the one-argument form.
        String[] args = buildArgs("hdfs", "-createSnapshot", new String[][]{{path, snapshotName}});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -createSnapshot", this.runCommand(args, null, out, null));
        String res = out.toString();
        return res.startsWith("Created snapshot ")?res.substring("Created snapshot ".length()):res;
    }

    @Override
    public final void dfsDeleteSnapshot(String path, String snapshotName) throws ShellException {
        // path and snapshotName are passed as one group, in that order.
        String[] args = buildArgs("hdfs", "-deleteSnapshot", new String[][]{{path, snapshotName}});
        this.checkExitCode("hdfs dfs -deleteSnapshot", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsDf(Writer stdout, Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-df", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -df", this.runCommand(args, null, stdout, null));
    }

    /**
     * Runs "hdfs dfs -du" and reads the captured output one line at a time, mapping each file name
     * to its size text.
     */
    private HashMap<String, String> parseDuOutput(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-du", optionsToArray(options), paths);
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -du", this.runCommand(args, null, out, null));
        // Keys are file names and values are size strings left unparsed. A name printed twice
        // keeps the size from its last line.
        HashMap result = new HashMap();

        try {
            StringReader sr = new StringReader(out.toString());
            LineNumberReader reader = new LineNumberReader(sr);

            String line;
            for(line = reader.readLine(); line != null; line = reader.readLine()) {
                if(line.length() > 0) {
                    // Lines with no space, or starting with one, have no size
                    // column and are skipped.
                    int firstSpace = line.indexOf(' ');
                    if(firstSpace > 0) {
                        // first column is the size, last column is the file name
                        String size = line.substring(0, firstSpace);
                        // Example: "1024  3072  /data/f" gives firstSpace 4 and size "1024".
                        // lastIndexOf finds the space before "/data/f", which becomes the key.
                        int lastSpace = line.lastIndexOf(' ');
                        String filename = line.substring(lastSpace + 1);
                        result.put(filename, size);
                    }
                }
            }

            // Both readers wrap an in-memory string, so closing them frees no outside resource.
            reader.close();
            sr.close();
            return result;
        } catch (IOException e) {
            // readLine declares IOException even over a string. It is rethrown as ShellException
            // with the original cause attached.
            throw new ShellException("Fail to parse output, " + e.getMessage(), e);
        }
    }

    @Override
    public final void dfsExpunge() throws ShellException {
        // No parameter groups follow, so the command is just the dfs action.
        String[] args = buildArgs("hdfs", "-expunge");
        this.checkExitCode("hdfs dfs -expunge", this.runCommand(args, null, null, null));
    }

    @Override
    public final String[] dfsFind(Options options, String... paths) throws ShellException {
        // Here the paths go before the options, unlike the other dfs wrappers, because find takes
        // paths followed by its expression, as in "-find /data -name *.log".
        String[] args = buildArgs("hdfs", "-find", paths, optionsToArray(options));
        StringWriter writer = new StringWriter();
        this.checkExitCode("hdfs dfs -find", this.runCommand(args, null, writer, null));
        // Each matching path is printed on its own line, so each array element is one result.
        return writer.toString().split("\n");
    }

    @Override
    public final void dfsGet(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-get", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -get", this.runCommand(args, null, null, null));
    }

    @Override
    public final FineAccessControlList[] dfsGetfacl(Options options, String path) throws ShellException {
        String[] args = buildArgs("hdfs", "-getfacl", optionsToArray(options), new String[]{path});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -getfacl", this.runCommand(args, null, out, null));

        try {
            StringReader reader = new StringReader(out.toString());
            // The reader over the captured text is handed to parseBlock, which builds the result
            // array. Any IOException it raises is wrapped in ShellException.
            return FineAccessControlList.parseBlock(reader);
        } catch (IOException e) {
            throw new ShellException("Fail to parse ouput, " + e.getMessage(), e);
        }
    }

    @Override
    public final void dfsSetfattrAdd(String name, String path) throws ShellException {
        // "-n" with no "-v" sets the named attribute without a value.
        String[] args = buildArgs("hdfs", "-setfattr", new String[][]{{"-n", name, path}});
        this.checkExitCode("hdfs dfs -setfattr", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsSetfattrAdd(String name, String value, String path) throws ShellException {
        // The value is one argument even if it contains spaces, because it is a single array
        // element.
        String[] args = buildArgs("hdfs", "-setfattr", new String[][]{{"-n", name, "-v", value, path}});
        this.checkExitCode("hdfs dfs -setfattr", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsSetfattrRemove(String name, String path) throws ShellException {
        // "-x" removes the named attribute from the path.
        String[] args = buildArgs("hdfs", "-setfattr", new String[][]{{"-x", name, path}});
        this.checkExitCode("hdfs dfs -setfattr", this.runCommand(args, null, null, null));
    }

    @Override
    public final Map dfsGetfattr(Options options, String path) throws ShellException {
        String[] args = buildArgs("hdfs", "-getfattr", optionsToArray(options), new String[]{path});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -getfattr", this.runCommand(args, null, out, null));
        String output = out.toString();
        String[] lines = output.split("\n");
        HashMap attrs = new HashMap();

        for(String line : lines) {
            // Lines starting with "#" are the header lines getfattr prints, such as the file name,
            // and are skipped along with blank lines.
            if(!line.startsWith("#") && line.length() != 0) {
                // A line without '=' is stored with a null value, so callers must tell
                // an attribute that exists but has no value apart from a missing key.
                int eq = line.indexOf('=');
                String key;
                String value;
                // Example: `user.color="blue"` gives eq 10, key "user.color" and raw value
                // "\"blue\"", which the quote check turns into "blue". A value without quotes on
                // both ends is kept as written.
                if(eq > 0) {
                    key = line.substring(0, eq);
                    value = line.substring(eq + 1);
                    // strip surrounding quotes
                    if(value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                        value = value.substring(1, value.length() - 1);
                    }
                } else {
                    key = line;
                    value = null;
                }

                // A later line with the same key replaces the earlier value.
                attrs.put(key, value);
            }
        }

        return attrs;
    }

    @Override
    public final void dfsGetmerge(Options options, String src, String dst) throws ShellException {
        // src and dst follow the options as one group, in that order.
        String[] args = buildArgs("hdfs", "-getmerge", optionsToArray(options), new String[]{src, dst});
        this.checkExitCode("hdfs dfs -getmerge", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsHelp(Writer stdout, String... commands) throws ShellException {
        // commands may be empty, which asks hdfs for help on every dfs command.
        String[] args = buildArgs("hdfs", "-help", new String[][]{commands});
        this.checkExitCode("hdfs dfs -help", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final FileInfo[] dfsLs(Options options, String... files) throws ShellException {
        String[] args = buildArgs("hdfs", "-ls", optionsToArray(options), files);
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs dfs -ls", this.runCommand(args, null, out, null));
        String output = out.toString();
        String[] lines = output.split("\n");
        // split removes trailing empty strings, so output made only of line feeds gives zero
        // elements and is rejected. Empty output gives one empty string, which the loop skips,
        // returning an empty array.
        if(lines.length <= 0) {
            throw new ShellException("ls result invalid");
        } else {
            // "Found N items" heads the entries of a listed directory; a listed file has no such line
            ArrayList<FileInfo> result = new ArrayList<FileInfo>();

            for(String line : lines) {
                // Example: "Found 2 items\n<a>\n<b>\n" splits into three lines. The header is
                // dropped and two FileInfo objects are built.
                if(line.length() != 0 && !line.startsWith("Found ")) {
                    result.add(new FileInfo(line));
                }
            }

            return result.toArray(new FileInfo[result.size()]);
        }
    }

    @Override
    public final void dfsMkdir(Options options, String... dirs) throws ShellException {
        String[] args = buildArgs("hdfs", "-mkdir", optionsToArray(options), dirs);
        this.checkExitCode("hdfs dfs -mkdir", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsMoveFromLocal(String... paths) throws ShellException {
        // No options are taken here. All paths are passed in order, and hdfs reads the last one as
        // the destination.
        String[] args = buildArgs("hdfs", "-moveFromLocal", new String[][]{paths});
        this.checkExitCode("hdfs dfs -moveFromLocal", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsMoveToLocal(String src, String dest) throws ShellException {
        // src and dest form one group, so the source is always placed first.
        String[] args = buildArgs("hdfs", "-moveToLocal", new String[][]{{src, dest}});
        this.checkExitCode("hdfs dfs -moveToLocal", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsMv(String... paths) throws ShellException {
        // No options are taken here. The paths keep their order, with the destination last.
        String[] args = buildArgs("hdfs", "-mv", new String[][]{paths});
        this.checkExitCode("hdfs dfs -mv", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsPut(Options options, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-put", optionsToArray(options), paths);
        this.checkExitCode("hdfs dfs -put", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsRenameSnapshot(String path, String oldName, String newName) throws ShellException {
        // The three arguments keep the order path, old name, new name that renameSnapshot expects.
        String[] args = buildArgs("hdfs", "-renameSnapshot", new String[][]{{path, oldName, newName}});
        this.checkExitCode("hdfs dfs -renameSnapshot", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsRm(Options options, String... dirs) throws ShellException {
        String[] args = buildArgs("hdfs", "-rm", optionsToArray(options), dirs);
        this.checkExitCode("hdfs dfs -rm", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsRmdir(Options options, String... dirs) throws ShellException {
        String[] args = buildArgs("hdfs", "-rmdir", optionsToArray(options), dirs);
        this.checkExitCode("hdfs dfs -rmdir", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsSetfacl(Options options, String file) throws ShellException {
        // The ACL flags and specification come through options. The file is appended last.
        String[] args = buildArgs("hdfs", "-setfacl", optionsToArray(options), new String[]{file});
        this.checkExitCode("hdfs dfs -setfacl", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsSetrep(Writer stdout, Options options, int numReplicas, String... paths) throws ShellException {
        // numReplicas is written in decimal, so 3 becomes the argument "3", placed between the
        // options and the paths.
        String[] args = buildArgs("hdfs", "-setrep", optionsToArray(options), new String[]{Integer.toString(numReplicas)}, paths);
        this.checkExitCode("hdfs dfs -setrep", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final String[] dfsStat(String... paths) throws ShellException {
        // No format argument is given, so hdfs prints its default form, one line per path.
        String[] args = buildArgs("hdfs", "-stat", new String[][]{paths});
        StringWriter writer = new StringWriter();
        this.checkExitCode("hdfs dfs -stat", this.runCommand(args, null, writer, null));
        return writer.toString().split("\n");
    }

    @Override
    public final String[] dfsStatFormat(String format, String... paths) throws ShellException {
        // The format is its own argument ahead of the paths. For example "%n %b" prints name and
        // size per path.
        String[] args = buildArgs("hdfs", "-stat", new String[]{format}, paths);
        StringWriter writer = new StringWriter();
        this.checkExitCode("hdfs dfs -stat", this.runCommand(args, null, writer, null));
        return writer.toString().split("\n");
    }

    @Override
    public final void dfsTail(Writer stdout, Options options, String path) throws ShellException {
        String[] args = buildArgs("hdfs", "-tail", optionsToArray(options), new String[]{path});
        this.checkExitCode("hdfs dfs -tail", this.runCommand(args, null, stdout, null));
    }

    /**
     * -test reports its answer only through the exit code, so 0 maps to true and any other code to
     * false, with no checkExitCode call. For example "-e" on a missing path returns false.
     */
    @Override
    public final boolean dfsTest(Options options, String path) throws ShellException {
        String[] args = buildArgs("hdfs", "-test", optionsToArray(options), new String[]{path});
        return 0 == this.runCommand(args, null, null, null);
    }

    @Override
    public final void dfsText(Writer stdout, Options options, String... src) throws ShellException {
        String[] args = buildArgs("hdfs", "-text", optionsToArray(options), src);
        this.checkExitCode("hdfs dfs -text", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void dfsTouchz(String... path) throws ShellException {
        String[] args = buildArgs("hdfs", "-touchz", new String[][]{path});
        this.checkExitCode("hdfs dfs -touchz", this.runCommand(args, null, null, null));
    }

    @Override
    public final void dfsTruncate(Writer stdout, Options options, int length, String... path) throws ShellException {
        // length is written in decimal, so 100 becomes "100", placed after the options and before
        // the paths, like numReplicas in dfsSetrep.
        String[] args = buildArgs("hdfs", "-truncate", optionsToArray(options), new String[]{Integer.toString(length)}, path);
        this.checkExitCode("hdfs dfs -truncate", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void dfsUsage(Writer stdout, String... paths) throws ShellException {
        String[] args = buildArgs("hdfs", "-usage", new String[][]{paths});
        this.checkExitCode("hdfs dfs -usage", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final Map dfsDu(Options options, String[] paths) throws ShellException {
        // Returns the HashMap from parseDuOutput as a raw Map of file name to size text.
        return this.parseDuOutput(options, paths);
    }

    @Override
    public final String fetchdt(Options options, String fileName) throws ShellException {
        // The options come before fileName, and the captured output is returned whole, with no
        // parsing.
        String[] args = buildCommand("hdfs", "fetchdt", optionsToArray(options), new String[]{fileName});
        StringWriter out = new StringWriter();
        checkExitCode("hdfs fetchdt", this.runCommand(args, null, out, null));
        return out.toString();
    }

    @Override
    public final void fsck(Writer stdout, String path, Options options) throws ShellException {
        // Here the path goes before the options, the reverse of most wrappers in this class.
        String[] args = this.buildCommand("hdfs", "fsck", new String[]{path}, this.optionsToArray(options));
        this.checkExitCode("hdfs fsck", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final String getconf(String key) throws ShellException {
        // The key is the only argument after "getconf", so it must itself be a getconf flag.
        // getconfByKey instead prefixes "-confKey" to look up a configuration property.
        String[] args = buildCommand("hdfs", "getconf", new String[][]{{key}});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs getconf", this.runCommand(args, null, out, null));
        // Result text comes from stripTrailingNewline applied to the captured output, not from the
        // raw StringWriter.
        return this.stripTrailingNewline(out);
    }

    @Override
    public final String getconfByKey(String key) throws ShellException {
        String[] args = buildCommand("hdfs", "getconf", new String[][]{{"-confKey", key}});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs getconf", this.runCommand(args, null, out, null));
        return this.stripTrailingNewline(out);
    }

    @Override
    public final UserGroupsInfo[] groups(String... users) throws ShellException {
        // users may be empty, in which case hdfs reports groups for the current user.
        String[] args = this.buildCommand("hdfs", "groups", new String[][]{users});
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs groups", this.runCommand(args, null, out, null));
        String res = out.toString();
        String[] lines = res.split("\n");
        ArrayList userGroups = new ArrayList();

        for(String line : lines) {
            if(line.length() != 0) {
                // each line has the form "user : group1 group2 ..."
                String[] userAndGroups = line.split(":");
                // Lines with no colon or more than one colon are skipped, because split must give
                // exactly two parts. Example: "hdfs : hadoop supergroup" gives user "hdfs" and
                // groups "hadoop" and "supergroup".
                if(userAndGroups.length == 2) {
                    String user = userAndGroups[0].trim();
                    String[] groups = userAndGroups[1].trim().split(" ");
                    UserGroupsInfo userGroup = new UserGroupsInfo(user, groups);
                    userGroups.add(userGroup);
                }
            }
        }

        return (UserGroupsInfo[])userGroups.toArray(new UserGroupsInfo[userGroups.size()]);
    }

    @Override
    public final FileInfo[] lsSnapshottableDir() throws ShellException {
        String[] args = this.buildCommand("hdfs", "lsSnapshottableDir", new String[0][]);
        StringWriter out = new StringWriter();
        this.checkExitCode("hdfs lsSnapshottableDir", this.runCommand(args, null, out, null));
        String res = out.toString();
        String[] lines = res.split("\n");
        ArrayList fileInfos = new ArrayList();

        // Unlike dfsLs, no "Found" header filter is applied. Every non-empty line is parsed as a
        // FileInfo.
        for(String line : lines) {
            if(line.length() != 0) {
                fileInfos.add(new FileInfo(line));
            }
        }

        return (FileInfo[])fileInfos.toArray(new FileInfo[fileInfos.size()]);
    }

    @Override
    public final void jmxget() throws ShellException {
        String[] args = this.buildCommand("hdfs", "jmxget", new String[0][]);
        // Output is passed as null, so nothing the command prints reaches the caller.
        this.checkExitCode("hdfs jmxget", this.runCommand(args, null, null, null));
    }

    @Override
    public final void oev(Writer stdout, Options options, String input, String output) throws ShellException {
        // The options come first, then "-i input -o output" as four fixed arguments. oiv and
        // oiv_legacy use the same layout.
        String[] args = this.buildCommand("hdfs", "oev", this.optionsToArray(options), new String[]{"-i", input, "-o", output});
        this.checkExitCode("hdfs oev", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void oiv(Writer stdout, Options options, String input, String output) throws ShellException {
        String[] args = this.buildCommand("hdfs", "oiv", this.optionsToArray(options), new String[]{"-i", input, "-o", output});
        this.checkExitCode("hdfs oiv", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void oiv_legacy(Writer stdout, Options options, String input, String output) throws ShellException {
        String[] args = this.buildCommand("hdfs", "oiv_legacy", this.optionsToArray(options), new String[]{"-i", input, "-o", output});
        this.checkExitCode("hdfs oiv_legacy", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final boolean snapshotDiff(String srcPath, String snapshotStartPoint, String snapshotEndPoint, Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "snapshotDiff", new String[][]{{srcPath, snapshotStartPoint, snapshotEndPoint}});
        // The exit code becomes the boolean result instead of going through checkExitCode, while
        // the diff text streams to stdout.
        return 0 == this.runCommand(args, null, stdout, null);
    }

    @Override
    public final void version(Writer stdout) throws ShellException {
        // Runs the subcommand with no arguments and streams its output. balancer, datanode,
        // journalnode, mover, namenode, nfs3, portmap, secondarynamenode and zkfc share this
        // shape.
        String[] args = this.buildCommand("hdfs", "version", new String[0][]);
        this.checkExitCode("hdfs version", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void balancer(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "balancer", new String[0][]);
        this.checkExitCode("hdfs balancer", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void cacheadmin(Writer stdout, Options options) throws ShellException {
        // Every argument comes from options, as it does for crypto, dfsadmin, haadmin and
        // storagepolicies.
        String[] args = this.buildCommand("hdfs", "cacheadmin", new String[][]{optionsToArray(options)});
        this.checkExitCode("hdfs cacheadmin", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void crypto(Writer stdout, Options options) throws ShellException {
        String[] args = this.buildCommand("hdfs", "crypto", new String[][]{optionsToArray(options)});
        this.checkExitCode("hdfs crypto", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void datanode(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "datanode", new String[0][]);
        this.checkExitCode("hdfs datanode", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void dfsadmin(Writer stdout, Options opts) throws ShellException {
        String[] args = this.buildCommand("hdfs", "dfsadmin", new String[][]{optionsToArray(opts)});
        this.checkExitCode("hdfs dfsadmin", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void haadmin(Writer stdout, Options opts) throws ShellException {
        String[] args = this.buildCommand("hdfs", "haadmin", new String[][]{optionsToArray(opts)});
        this.checkExitCode("hdfs haadmin", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void journalnode(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "journalnode", new String[0][]);
        this.checkExitCode("hdfs journalnode", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void mover(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "mover", new String[0][]);
        this.checkExitCode("hdfs mover", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void namenode(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "namenode", new String[0][]);
        this.checkExitCode("hdfs namenode", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void namenodeFormat(Writer stdout) throws ShellException {
        // "-format" is the only extra argument, and the label passed to checkExitCode includes it.
        String[] args = this.buildCommand("hdfs", "namenode", new String[][]{{"-format"}});
        this.checkExitCode("hdfs namenode -format", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void nfs3(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "nfs3", new String[0][]);
        this.checkExitCode("hdfs nfs3", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void portmap(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "portmap", new String[0][]);
        this.checkExitCode("hdfs portmap", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void secondarynamenode(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "secondarynamenode", new String[0][]);
        this.checkExitCode("hdfs secondarynamenode", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void storagepolicies(Writer stdout, Options opts) throws ShellException {
        String[] args = this.buildCommand("hdfs", "storagepolicies", new String[][]{optionsToArray(opts)});
        this.checkExitCode("hdfs storagepolicies", this.runCommand(args, null, stdout, null));
    }

    @Override
    public final void zkfc(Writer stdout) throws ShellException {
        String[] args = this.buildCommand("hdfs", "zkfc", new String[0][]);
        this.checkExitCode("hdfs zkfc", this.runCommand(args, null, stdout, null));
    }

    // builds "<cmd> dfs <action> <params...>"
    private String[] buildArgs(String cmd, String action, String[]... params) {
        // cmd goes in first, "dfs" becomes the subcommand, and action is wrapped as the single
        // first argument group.
        String[] baseArgs = buildCommand(cmd, "dfs", new String[][]{{action}});
        // The parameter groups are appended in the order given, so each caller controls placement,
        // for example paths before options in dfsFind. With no groups, as in dfsExpunge, only the
        // base arguments remain.
        return this.concatArrays(baseArgs, params);
    }
}
