/*
 * Installs Cygwin into a given home directory from the packages that CygwinDownload fetched, as
 * one runtime process driven by MavenBuildRunner with the cygwin_deploy action. start registers
 * weighted progress items, and initConfig creates the runner. prepareProject fills the build
 * variables and records the build root, and processModules runs the build and handles the backup.
 * initConfig and prepareProject set the runner and the build root, so both must run before
 * processModules. An existing installation is moved aside to a .bak directory and is put back if
 * the build throws.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class CygwinDeploy extends AbstractRuntimeProcess {
    private static final transient HdpEngineLogger logger = new HdpEngineLogger(CygwinDeploy.class);
    /**
     * Created in initConfig and null until then, which is what cleanUp checks for.
     */
    private MavenBuildRunner cygwinRunner;
    /**
     * Absolute build directory recorded by prepareProject; processModules appends /cygwin_deploy
     * to it.
     */
    private String buildRoot;
    /**
     * Target install directory as given by the caller; its parent becomes dest_dir and a sibling
     * with a .bak suffix holds the backup.
     */
    private String cygwinHome;

    public CygwinDeploy(String cygwinHome) {
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "cygwinHome: " + cygwinHome);
        this.cygwinHome = cygwinHome;
    }

    @Override
    final void start(IHdpProgressMonitor progressMonitor) {
        // The weights add up to 1050, of which 800 go to the package deploy step; the initialize,
        // prepare, deploy, clean cygwin and final keys are the ones the methods below pass to
        // monitorLine.
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("initialize", "Initialize", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("prepare", "Prepare", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("deploy", "Deploy starting ...", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("(cygwin-deploy) @ hdp_cygwin_deploy ---", "Deploy packages", 800));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("clean cygwin", "Clean temporary files", 50));
        progressMonitor.addItem(IHdpCommon.API.createProgressMonitorItem("final", "Final", 50));
    }

    @Override
    final void initConfig(IHdpRuntimeConfigurationWorkingCopy wc,
                    IHdpProgressMonitor progressMonitor) throws HdpException, IOException {
        if (progressMonitor != null) {
            progressMonitor.monitorLine("initialize");
        }
        super.initConfig(wc, progressMonitor);
        this.cygwinRunner = new MavenBuildRunner(wc, MavenBuildRunner.Action.cygwin_deploy);
    }

    @Override
    final void prepareProject(List<String> profiles, Map<String, String> vars, List<String> excludedModules, IHdpProgressMonitor progressMonitor)
            throws HdpException {
        if (progressMonitor != null) {
            progressMonitor.monitorLine("prepare");
        }
        super.prepareProject(profiles, vars, excludedModules, progressMonitor);
        File cygwinHome = new File(this.cygwinHome);
        // Both paths come from CygwinDownload's fixed .cygwin directory under the runtime root, so
        // a deploy installs whatever the last download left there.
        final File packageDir = CygwinDownload.getPackagesDir();
        final File setupExe = CygwinDownload.getSetupExe();
        String packages = IHdpCommon.API.getEnvConfiguration().getCygwinPackages();
        // Packages go into the parent of the home, e.g. home C:/tools/cygwin64 gives dest_dir
        // C:/tools; a home with no parent makes getParent return null.
        String destDir = cygwinHome.getParent();

        String packageDirStr = packageDir.getAbsolutePath();
        String setupExeStr = setupExe.getAbsolutePath();
        logger.log(HdpLogger.FINEST, "prepareProject", "cygwin.packagedir: " + packageDirStr);
        logger.log(HdpLogger.FINEST, "prepareProject", "cygwin.setup.exe: " + setupExeStr);
        logger.log(HdpLogger.FINEST, "prepareProject", "cygwin.packages: " + packages);
        logger.log(HdpLogger.FINEST, "prepareProject", "destDir: " + destDir);
        vars.put("cygwin.packagedir", packageDirStr);
        vars.put("cygwin.setup.exe", setupExeStr);
        vars.put("cygwin.packages", packages);
        vars.put("dest_dir", destDir);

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
        // For example, buildRoot C:/work/build gives C:/work/build/cygwin_deploy, the directory
        // handed to both runner calls.
        String dir = this.buildRoot + "/cygwin_deploy";
        logger.log(HdpLogger.FINEST, "buildProject", "Deploy Cygwin build Directory: " + dir);
        final File cygwinHomeDir = new File(this.cygwinHome);
        File backupDir = null;
        // keep the existing installation as a backup so it can be restored if the deploy fails
        if (cygwinHomeDir.exists()) {
            // For example, home C:/cygwin64 is backed up as C:/cygwin64.bak; a stale backup of
            // that name is deleted first, and a failed delete or rename aborts before anything is
            // installed.
            backupDir = new File(cygwinHome + ".bak");
            if (backupDir.exists()) {
                if (!FileUtil.delete(backupDir)) {
                    logger.log(HdpLogger.SEVERE, "buildProject", "Fail to delete directory: " + backupDir.getAbsolutePath());
                    HdpStatus status = new HdpStatus(HdpStatus.ERROR, 0, "Fail to delete directory: " + backupDir.getAbsolutePath(), null);
                    throw new HdpException(status);
                }
            }
            if (!cygwinHomeDir.renameTo(backupDir)) {
                logger.log(HdpLogger.SEVERE, "buildProject", "Fail to rename directory from "
                        + cygwinHomeDir.getAbsolutePath()
                        + " to "
                        + backupDir.getAbsolutePath());
                HdpStatus status = new HdpStatus(HdpStatus.ERROR, 0, "Fail to rename directory from "
                        + cygwinHomeDir.getAbsolutePath()
                        + " to "
                        + backupDir.getAbsolutePath(), null);
                throw new HdpException(status);
            }
        }
        try {
            // A clean run comes first, then a second run without explicit goals does the deploy;
            // the deploy progress line is marked between the two.
            this.cygwinRunner.run(dir, new String[]{"clean"}, null, null, vm, null, null, progressMonitor);
            if (progressMonitor != null) {
                progressMonitor.monitorLine("deploy");
            }
            this.cygwinRunner.run(dir, null, null, null, vm, null, null, progressMonitor);
            if (progressMonitor != null) {
                progressMonitor.monitorLine("clean cygwin");
            }
            // The backup is dropped only after both runs succeed; if it cannot be deleted, only a
            // warning is logged and the deploy still counts as done.
            if (backupDir != null
                    && backupDir.exists()) {
                if (!FileUtil.delete(backupDir)) {
                    logger.log(HdpLogger.WARNING, "buildProject", "Clean up previous cygwin, Fail to delete directory: " + backupDir.getAbsolutePath());
                }
            }
        } catch (HdpException | RuntimeException e) {
            logger.log(HdpLogger.SEVERE, "buildProject", "Fail to deploy cygwin: " + e.getMessage(), e);
            if (backupDir != null) {
                // The rollback deletes the partly deployed home and renames the backup back only
                // if that delete worked; otherwise the backup stays under its .bak name. With no
                // prior install there is no backup and nothing is restored.
                if (FileUtil.delete(cygwinHomeDir)) {
                    backupDir.renameTo(cygwinHomeDir);
                }
            }
            // The caught exception is rethrown unchanged after the rollback attempt, so callers
            // still see the failure.
            throw e;
        }
        logger.log(HdpLogger.FINEST, "buildProject", "deploy cygwin successfully");
    }
}
