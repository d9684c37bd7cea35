/*
 * Drives Maven builds and file transfers on a remote host through an SSH shell created in the
 * constructor. uploadAndExtract recreates a remote temp directory and unpacks a project archive
 * into it. run resolves a remote Maven home through getMavenPackage, installing Maven 3.5.0 from
 * an archive download on first need, assembles the mvn command line in buildArguments and executes
 * it with JAVA_HOME and M2_HOME set. Each remote operation catches any exception and rethrows it
 * as an HdpException with ERROR status, using the exception's class name as the message when it
 * has none. The only explicit shell.open call is in uploadAndExtract.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemoteEngine implements CommandExecutor {
    private static final transient HdpEngineLogger logger =
            new HdpEngineLogger(RemoteEngine.class);

    private ISshShell shell;
    /**
     * Caches the remote Maven home once getMavenPackage has found or installed it, so later builds
     * skip the remote existence check.
     */
    private String mavenHome;
    private String javaHome;
    private String remoteHost;
    private String remoteDir;
    private File downloadDir;
    private String remoteTempDir;
    private String rootPath;
    /**
     * Derived from remoteDir and passed to every build as maven.repo.local, so all builds share
     * one local repository on the remote host.
     */
    private String repositoryPath;

    public RemoteEngine(File downloadDir, Writer out, Writer err, String javaHome,
            String remoteDir, String remoteTempDir, String rootPath, String remoteHost, int port,
            String user, String profileScript) throws IOException {
        this.downloadDir = downloadDir;
        this.remoteHost = remoteHost;
        this.javaHome = javaHome;
        this.remoteDir = remoteDir;
        this.remoteTempDir = remoteTempDir;
        this.rootPath = rootPath;
        this.repositoryPath = this.remoteDir + "/.repository";

        this.shell =
                IHdpEngine.API.createSshShell(this.remoteHost, port, user, profileScript, out, err);
        // Makes the shell echo each command it runs.
        this.shell.setPrintCommand(true);
    }

    /**
     * Opens the shell, deletes and recreates remoteTempDir so files from an earlier upload cannot
     * mix in, copies the archive there, extracts it, deletes the archive and returns the temp
     * directory as the extraction root.
     */
    public final String uploadAndExtract(File projectFile) throws HdpException {
        try {
            this.shell.open();

            logger.log(HdpLogger.FINEST, "open", "Command: rm -r -f " + this.remoteTempDir);
            this.shell.rm(new ShellOptions(new String[] { "-r", "-f" }),
                    new String[] { this.remoteTempDir });

            logger.log(HdpLogger.FINEST, "open", "Command: mkdir -p " + this.remoteTempDir);
            this.shell.mkdir(new ShellOptions(new String[] { "-p" }),
                    new String[] { this.remoteTempDir });

            String remoteTarFile = this.remoteTempDir + "/" + projectFile.getName();

            logger.log(HdpLogger.FINEST, "open", "Command: copyFileToRemote " + projectFile + " "
                    + this.remoteTempDir);
            this.shell.copyFileToRemote(projectFile, this.remoteTempDir);

            StringWriter out = new StringWriter();
            // Only a name ending in ".tar" is extracted uncompressed; any other name, such as
            // "proj.tar.gz", is treated as gzip with -xzf.
            if (projectFile.getName().endsWith(".tar")) {
                logger.log(HdpLogger.FINEST, "open", "Command: tar -xf " + remoteTarFile + " -C "
                        + this.remoteTempDir);
                this.shell
                        .command(out, "tar",
                                new ShellOptions(new String[] { "-xf", remoteTarFile, "-C",
                                        this.remoteTempDir }));
            } else {
                logger.log(HdpLogger.FINEST, "open", "Command: tar -xzf " + remoteTarFile + " -C "
                        + this.remoteTempDir);
                this.shell
                        .command(out, "tar",
                                new ShellOptions(new String[] { "-xzf", remoteTarFile, "-C",
                                        this.remoteTempDir }));
            }

            logger.log(HdpLogger.FINEST, "open", "Command: rm -r -f " + remoteTarFile);
            this.shell.rm(new ShellOptions(new String[] { "-r", "-f" }),
                    new String[] { remoteTarFile });

            return this.remoteTempDir;
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "open", "Fail to open: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to open: " + msg,
                    e));
        }
    }

    /**
     * Uses the shell's test with -e, so a directory counts as existing as well as a file.
     */
    public final boolean fileExists(String remotePath) throws HdpException {
        try {
            return this.shell.test(new String[] { "-e", remotePath });
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "fileExist", "Fail to test: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to test: " + msg,
                    e));
        }
    }

    /**
     * The command's exit code is returned unchanged; only exceptions from the shell are wrapped.
     */
    @Override
    public final int execute(String[] commandArgs, Writer out, Writer err)
            throws HdpException {
        try {
            return this.shell.execute(commandArgs, out, err);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "executeScript",
                    "Fail to executeScript: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
                    "Fail to executeScript: " + msg, e));
        }
    }

    @Override
    public final void run(String projectDir, String[] commandArgs, List<String> profiles,
            List<String> excludedModules, Map<String, String> properties, Writer out, Writer err,
            IHdpProgressMonitor monitor) throws HdpException {
        int exitCode = 0;
        try {
            logger.log(HdpLogger.FINEST, "build",
                    "Build start: " + joinCommand(commandArgs) + " " + projectDir);
            // Resolving Maven first may install it remotely, which is why this call can take much
            // longer than the build itself on a fresh host.
            String remoteMavenHome = getMavenPackage();
            String mavenExecutable = remoteMavenHome + "/bin/mvn";

            HashMap<String, String> env = new HashMap<String, String>();
            env.put("JAVA_HOME", this.javaHome);
            env.put("M2_HOME", remoteMavenHome);
            env.put("MAVEN_TERMINATE_CMD", "on");

            String[] command =
                    buildArguments(mavenExecutable, projectDir, commandArgs, profiles,
                            excludedModules, properties);

            out.write("Build start " + mavenExecutable + " " + projectDir + "\n");
            out.write("Build env JAVA_HOME=" + this.javaHome + "\n");
            out.write("Build env M2_HOME=" + remoteMavenHome + "\n");
            out.write("Build env MAVEN_TERMINATE_CMD=on\n");
            out.write("Build command: " + joinCommand(command) + "\n");
            logger.log(HdpLogger.FINEST, "build", "Build command: " + joinCommand(command));
            out.flush();

            // The environment is set on the shell before execution so that mvn sees JAVA_HOME and
            // M2_HOME.
            this.shell.setEnv(env);
            exitCode = this.shell.executeWithMonitor(command, out, err, monitor);
            // A non-zero exit becomes an HdpException whose message names the monitor's current
            // sub-task when there is one; exit code 1 during sub-task "compile" gives "Build fail:
            // exit code 1, fail at compile".
            if (exitCode != 0) {
                String comment = null;
                if (monitor != null) {
                    comment = monitor.getWorkingSubTask();
                }
                if (comment == null) {
                    comment = "";
                } else {
                    comment = ", fail at " + comment;
                }

                logger.log(HdpLogger.SEVERE, "build", "Build fail: exit code " + exitCode
                        + comment);
                throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
                        "Build fail: exit code " + exitCode + comment, null));
            }
        } catch (HdpException e) {
            throw e;
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "build", "Build exception: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Build exception: "
                    + msg, e));
        } finally {
            // Always writes the final exit-code line to out. exitCode is still 0 if the failure
            // happened before execution, and write errors are swallowed so they cannot mask the
            // original exception.
            try {
                String comment = "";
                out.write("Build end with exit code: " + exitCode + " " + comment + "\n");
            } catch (Exception e) {
            }

            logger.log(HdpLogger.FINEST, "build", "Build end");
        }
    }

    /**
     * Nulls the shell after closing it, so a second call returns early. Close failures are only
     * logged at FINEST level.
     */
    public final void close() {
        logger.log(HdpLogger.FINEST, "close", "");
        try {
            if (this.shell == null) {
                return;
            }

            this.shell.close();
            this.shell = null;
        } catch (Exception e) {
            logger.log(HdpLogger.FINEST, "close", "Fail to close shell");
        }
    }

    public final void copyFileFromRemote(String remotePath, File localFile)
            throws HdpException {
        logger.log(HdpLogger.FINEST, "copyFileFrom", "start localPath: "
                + localFile.getAbsolutePath() + ", remotePath: " + remotePath);

        try {
            this.shell.copyFileFromRemote(remotePath, localFile);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "copyFileFrom", "Fail to copy: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to copy: " + msg,
                    e));
        } finally {
            logger.log(HdpLogger.FINEST, "copyFileFrom", "end");
        }
    }

    public final void copyFileTo(File localFile, String remotePath) throws HdpException {
        logger.log(HdpLogger.FINEST, "copyFileTo", "start localPath: "
                + localFile.getAbsolutePath() + ", remotePath: " + remotePath);
        try {
            this.shell.copyFileToRemote(localFile, remotePath);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "copyFileTo", "Fail to copy: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to copy: " + msg,
                    e));
        } finally {
            logger.log(HdpLogger.FINEST, "copyFileTo", "end");
        }
    }

    /**
     * Creates the remote target with mkdir -p first, so copying into a missing directory tree
     * works.
     */
    public final void copyDirectoryTo(String localPath, String remotPath) throws HdpException {
        logger.log(HdpLogger.FINEST, "copyDirTo", "start localPath: " + localPath
                + ", remotePath: " + remotPath);

        try {
            this.shell.mkdir(new ShellOptions(new String[] { "-p" }),
                    new String[] { remotPath });
            this.shell.copyDirectoryToRemote(new File(localPath), remotPath);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "copyTo", "Fail to copy: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to copy: " + msg,
                    e));
        } finally {
            logger.log(HdpLogger.FINEST, "copyTo", "end");
        }
    }

    /**
     * Copies the archive into remoteDir, extracts it there with gzip, then removes the copied
     * archive. Unlike uploadAndExtract, this does not clear remoteDir beforehand.
     */
    public final void untarGzToRemote(File localGzFile, String remoteDir, Writer console)
            throws HdpException {
        logger.log(HdpLogger.FINEST, "ungzToRemote", "start localGzPath: "
                + localGzFile.getAbsolutePath() + ", remotePath:" + remoteDir);
        try {
            String remoteGzFile = remoteDir + "/" + localGzFile.getName();
            this.shell.mkdir(new ShellOptions(new String[] { "-p" }),
                    new String[] { remoteDir });
            this.shell.copyFileToRemote(localGzFile, remoteDir);
            this.shell
                    .command(console, "tar", new ShellOptions(new String[] { "xzf",
                            remoteGzFile, "-C", remoteDir }));
            this.shell.rm(null, new String[] { remoteGzFile });
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.log(HdpLogger.SEVERE, "ungzToRemote", "Fail to untar: " + msg, e);
            throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to untarGZ: "
                    + msg, e));
        } finally {
            logger.log(HdpLogger.FINEST, "ungzToRemote", "end");
        }
    }

    // Returns the remote Maven home, installing Maven on the remote host on first use.
    private String getMavenPackage() throws HdpException, Exception {
        String mavenVersion = "3.5.0";

        boolean isExisting = false;
        String remoteMavenHome = this.remoteDir + "/apache-maven-" + mavenVersion;

        if (this.mavenHome != null) {
            remoteMavenHome = this.mavenHome;
        } else if ((isExisting =
                this.shell.test(new String[] { "-e", remoteMavenHome }))) {
            this.mavenHome = remoteMavenHome;

            logger.log(HdpLogger.FINEST, "isMavenPackageInstalled", "return " + isExisting
                    + " remoteMavenHome: " + this.mavenHome);
        } else {
            // The zip is downloaded locally, copied to remoteDir and deleted locally. It is then
            // unzipped in place, and the path stored afterwards relies on the archive unpacking
            // into apache-maven-3.5.0 under remoteDir.
            File localMaven = downloadMavenArchive(this.downloadDir);
            String remoteMavenZip =
                    this.remoteDir + "/apache-maven-" + mavenVersion + "-bin.zip";
            this.shell.copyFileToRemote(localMaven, this.remoteDir);
            localMaven.delete();

            StringWriter out = new StringWriter();

            this.shell.command(out, "unzip", new ShellOptions(new String[] { remoteMavenZip,
                    "-d", this.remoteDir }));

            // Both launch scripts are made executable because unzip may not keep their permission
            // bits.
            this.shell.command(out, "chmod", new ShellOptions(new String[] { "755",
                    remoteMavenHome + "/bin/mvn" }));
            this.shell.command(out, "chmod", new ShellOptions(new String[] { "755",
                    remoteMavenHome + "/bin/mvnDebug" }));

            this.shell.rm(new ShellOptions(new String[] { "-r", "-f" }),
                    new String[] { remoteMavenZip });

            this.mavenHome = remoteMavenHome;

            logger.log(HdpLogger.FINEST, "isMavenPackageInstalled",
                    "download and unzip remoteMavenHome: " + this.mavenHome);
        }

        return remoteMavenHome;
    }

    public final String getRemoteHost() {
        return this.remoteHost;
    }

    public final String getRootPath() {
        return this.rootPath;
    }

    /**
     * Argument order: the executable, the caller's args, -f <projectDir>/pom.xml, one -P per
     * profile, a single -pl listing the excluded modules, a -D per property, then the shared local
     * repository and -e for error stack traces.
     */
    private String[] buildArguments(String mavenExecutable, String projectDir,
            String[] commandArgs, List<String> profiles, List<String> excludedModules,
            Map<String, String> properties) {
        ArrayList<String> command = new ArrayList<String>();
        command.add(mavenExecutable);

        if (commandArgs != null) {
            String[] args = commandArgs;
            int i = commandArgs.length;
            for (int j = 0; j < i; j++) {
                String arg = args[j];
                command.add(arg);
            }
        }

        command.add("-f");
        command.add(projectDir + "/pom.xml");

        if (profiles != null)
            for (String profile : profiles) {
                command.add("-P");
                command.add(profile);
            }

        // Each excluded module is negated in one comma-separated -pl value; excludes [a, b] give
        // "-pl !a,!b", which tells Maven to skip those modules in the reactor.
        if ((excludedModules != null) && (excludedModules.size() > 0)) {
            command.add("-pl");
            StringBuilder sb = new StringBuilder();
            sb.append("!").append(excludedModules.get(0));
            for (int i = 1; i < excludedModules.size(); i++) {
                sb.append(",!").append(excludedModules.get(i));
            }
            command.add(sb.toString());
        }

        if (properties != null) {
            // Iteration follows HashMap order, so the order of -D arguments is not fixed.
            for (String property : properties.keySet()) {
                String value = properties.get(property);

                String propertyArg = "-D" + property;
                // A null or blank value yields a bare flag; key "skipTests" with value "" gives
                // "-DskipTests".
                if ((value != null) && (value.trim().length() > 0)) {
                    propertyArg = propertyArg + "=" + value;
                }
                command.add(propertyArg);
            }
        }
        command.add("-Dmaven.repo.local=" + this.repositoryPath);
        command.add("-e");

        return command.toArray(new String[command.size()]);
    }

    /**
     * Builds the download URL from the configured "archive" base; base B gives
     * B/maven/maven-3/3.5.0/binaries/apache-maven-3.5.0-bin.zip, saved into the given directory.
     */
    private File downloadMavenArchive(File directory) throws Exception {
        IHdpEnvConfiguration config = IHdpCommon.API.getEnvConfiguration();

        String archiveHost = config.getUrl("archive");
        String mavenVersion = "3.5.0";
        String mavenPack = "apache-maven-" + mavenVersion + "-bin";

        String url =
                archiveHost + "/maven/maven-3/" + mavenVersion + "/binaries/" + mavenPack
                        + ".zip";
        try {
            URL website = new URL(url);
            File localFile = new File(directory, mavenPack + ".zip");
            ReadableByteChannel rbc = null;
            FileOutputStream fos = null;
            try {
                rbc = Channels.newChannel(website.openStream());
                fos = new FileOutputStream(localFile);
                // Long.MAX_VALUE is passed as the count so the whole stream is written, starting
                // at position 0 of the local file.
                fos.getChannel().transferFrom(rbc, 0L, Long.MAX_VALUE);
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (rbc != null) {
                    rbc.close();
                }
            }

            return localFile;
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE, "downloadMavenFile", "Fail to download file from: "
                    + url + ", error: " + e.getMessage(), e);
            // The rethrown exception carries the URL and message but not the cause, which appears
            // only in the SEVERE log entry.
            throw new Exception("Fail to download file from: " + url + ", error: "
                    + e.getMessage());
        }
    }

    /**
     * Used only for log and console text, never to run anything. A null array gives "" and an
     * empty array gives " ".
     */
    private static String joinCommand(String[] command) {
        if (command == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        String[] parts = command;
        int i = command.length;
        for (int j = 0; j < i; j++) {
            String c = parts[j];
            // The buffer starts with a single space, so a separator is added only after the first
            // element; ["mvn", "-e"] gives " mvn -e".
            if (sb.length() > 1) {
                sb.append(" ");
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
