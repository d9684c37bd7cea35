/*
 * Fetches the Cygwin setup program and packages into a fixed .cygwin directory under the runtime
 * root by running MavenBuildRunner with the cygwin_download action, and reports whether a past
 * download finished. CygwinDeploy also uses the static path helpers, so both processes agree on
 * where setup-x86_64.exe and the packages directory live. prepareProject wipes the old .cygwin
 * directory and fills the build variables. processModules runs a clean build and then the download
 * build, then renames the fetched package folder to packages. isDownloaded judges success from the
 * last non-blank line of setup.log in that same directory.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Map;

class CygwinDownload extends AbstractRuntimeProcess {
    private static final transient HdpEngineLogger logger = new HdpEngineLogger(CygwinDownload.class);
    /**
     * Created in initConfig; processModules uses it, so initConfig must run first.
     */
    private MavenBuildRunner cygwinRunner;
    /**
     * The three constructor values are passed unchanged into the build variables by
     * prepareProject.
     */
    private String setupUrl;
    private String packageUrl;
    private String packages;
    /**
     * Absolute build directory from prepareProject; processModules appends /cygwin_download to it.
     */
    private String buildRoot;

    /**
     * Root of all download output; prepareProject deletes it whole at the start of each download.
     */
    private static File getCygwinDir() {
        return new File(IHdpEngine.API.getRuntimeRoot(), ".cygwin");
    }

    /**
     * Fixed name the fetched package folder is renamed to after the build; CygwinDeploy reads it
     * as cygwin.packagedir.
     */
    static File getPackagesDir() {
        File cygwinDir = getCygwinDir();
        return new File(cygwinDir, "packages");
    }

    static File getSetupExe() {
        File cygwinDir = getCygwinDir();
        return new File(cygwinDir, "setup-x86_64.exe");
    }

    // the download is complete when the last non-blank line of setup.log ends the install
    public static boolean isDownloaded() {
        logger.log(HdpLogger.FINEST, "isDownloaded", "start");
        File cygwinDir = getCygwinDir();
        File setupLog = new File(cygwinDir, "setup.log");
        // A missing log counts as not downloaded, which is also the state right after
        // prepareProject deletes the directory.
        if (!setupLog.exists()) {
            logger.log(HdpLogger.FINEST, "isDownloaded", "setup log :" + setupLog.getAbsolutePath() + " does not exist, return false");
            return false;
        }
        logger.log(HdpLogger.FINEST, "isDownloaded", "read setup log: " + setupLog.getAbsolutePath());
        FileReader reader = null;
        LineNumberReader lnreader = null;
        try {
            reader = new FileReader(setupLog);
            lnreader = new LineNumberReader(reader);
            String line = lnreader.readLine();
            // Starts empty, so a log with only blank lines yields false; each non-blank trimmed
            // line replaces it, leaving the last one after the loop.
            String last = "";
            while (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    last = line;
                }
                line = lnreader.readLine();
            }
            logger.log(HdpLogger.FINEST, "isDownloaded", "read setup log last line " + last);
            // For example, lines "... Ending cygwin install" followed by two blank lines give
            // true, while any later non-blank line after it gives false.
            boolean endWith = last.endsWith("Ending cygwin install");
            logger.log(HdpLogger.FINEST, "isDownloaded", "end with: " + endWith);
            return endWith;
        } catch (Exception e) {
            // Any read error is logged and falls through to the final return false instead of
            // propagating.
            logger.log(HdpLogger.WARNING, "isDownloaded", "Fail to read setup log file: " + e.getMessage(), e);
        } finally {
            try {
                // Close errors are swallowed; the LineNumberReader is closed before the FileReader
                // it wraps.
                if (lnreader != null) {
                    lnreader.close();
                }
            } catch (Exception e) { }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) { }
        }
        return false;
    }

    public CygwinDownload(String setupUrl, String packageUrl, String packages) {
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "setupURL: " + setupUrl + ", packageURL:" + packageUrl + ", packages:" + packages);
        this.setupUrl = setupUrl;
        this.packageUrl = packageUrl;
        this.packages = packages;
    }

    @Override
    final void start(IHdpProgressMonitor progressMonitor) {
        // The weights add up to 1100: 800 for the package download, 100 for fetching the setup
        // program and 50 for each of the other steps.
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("initialize", "Initialize", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("prepare", "Prepare", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("download", "Download starting...", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("(download-cygwin-setup) @ hdp_cygwin_download ---", "fetch setup-x86_64.exe", 100));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("(cynwin-download) @ hdp_cygwin_download ---", "Cygwin packages download", 800));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("final", "Final", 50));
    }

    @Override
    final void initConfig(IHdpRuntimeConfigurationWorkingCopy wc,
                    IHdpProgressMonitor progressMonitor) throws HdpException, IOException {
        if (progressMonitor != null) {
            progressMonitor.monitorLine("initialize");
        }
        super.initConfig(wc, progressMonitor);
        this.cygwinRunner = new MavenBuildRunner(wc, MavenBuildRunner.Action.cygwin_download);
    }

    @Override
    final void prepareProject(List<String> profiles, Map<String, String> vars, List<String> excludedModules, IHdpProgressMonitor progressMonitor)
            throws HdpException {
        if (progressMonitor != null) {
            progressMonitor.monitorLine("prepare");
        }
        super.prepareProject(profiles, vars, excludedModules, progressMonitor);
        File cygwinDir = getCygwinDir();
        // Old output is removed so that a stale setup.log or packages folder cannot make this
        // download look finished; a failed delete is only logged at FINEST and the download
        // continues.
        if (cygwinDir.exists()) {
            if (!FileUtil.delete(cygwinDir)) {
                logger.log(HdpLogger.FINEST, "prepareProject", "Fail to delete download directory: " + cygwinDir.getAbsolutePath());
            }
        }
        vars.put("cygwin.url", this.setupUrl);
        vars.put("cygwin.package.url", this.packageUrl);
        // The build writes into the same .cygwin directory that isDownloaded, getPackagesDir and
        // getSetupExe read from.
        vars.put("cygwin.outputdir", cygwinDir.getAbsolutePath());
        vars.put("cygwin.packages", this.packages);

        File baseDir = setup.getBuildDirectory();
        MavenRuntime.getArchiveFile();

        String file = MavenBuildRunner.toAbsolutePath(baseDir);
        // Kept for processModules, which builds its working directory from this value.
        this.buildRoot = file;
    }

    @Override
    final void cleanUp(IHdpProgressMonitor progressMonitor) throws HdpException {
        if (progressMonitor != null) {
            progressMonitor.monitorLine("final");
        }
        if (this.cygwinRunner != null) {
            MavenBuildRunner.noOp();
        }
        super.cleanUp(progressMonitor);
    }

    @Override
    final void processModules(List<String> profiles, Map<String, String> vm, List<String> excludedModules, IHdpProgressMonitor progressMonitor)
            throws HdpException {
        String dir = this.buildRoot + "/cygwin_download";
        logger.log(HdpLogger.FINEST, "buildProject", "Download Cygwin build Directory: " + dir);
        File cygwinDir = getCygwinDir();
        // Recreated here because prepareProject deleted it.
        if (!cygwinDir.exists()) {
            cygwinDir.mkdirs();
        }
        // A clean run comes first, then a second run without explicit goals does the download; the
        // download progress line is marked between the two.
        this.cygwinRunner.run(dir, new String[]{"clean"}, null, null, vm, null, null, progressMonitor);
        if (progressMonitor != null) {
            progressMonitor.monitorLine("download");
        }
        this.cygwinRunner.run(dir, null, null, null, vm, null, null, progressMonitor);
        // the downloaded package folder is renamed to the fixed packages directory
        for (File f : cygwinDir.listFiles()) {
            // Only directories are renamed, and one named install is skipped; any other directory
            // becomes .cygwin/packages.
            if (f.isDirectory()) {
                if (!f.getName().equals("install")) {
                    File packageDir = getPackagesDir();
                    logger.log(HdpLogger.FINEST, "buildProject", "Rename package directory: " + f.getAbsolutePath());
                    // A failed rename aborts with an HdpException, so the process does not finish
                    // without a packages directory.
                    if (!f.renameTo(packageDir)) {
                        logger.log(HdpLogger.SEVERE, "buildProject", "Fail to download cygwin, cannot rename package directory: " + f.getAbsolutePath());
                        HdpStatus status = new HdpStatus(HdpStatus.ERROR, 0, "Fail to download cygwin, cannot rename package directory: " + f.getAbsolutePath(), null);
                        throw new HdpException(status);
                    }
                }
            }
        }
        logger.log(HdpLogger.FINEST, "buildProject", "download cygwin successfully");
    }
}
