package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;

import java.io.File;
import java.util.Map;

/**
 * Runtime process entry
 *
 */
public class HdpRuntimeFactory {
    /**
     * return true if Cygwin packages has been downloaded
     *
     * @return true if Cygwin packages has been downloaded
     */
    public static boolean isCygwinDownloaded() {
        return CygwinDownload.isDownloaded();
    }

    /**
     * get Cygwin mirror URLs
     *
     * @return Cygwin mirror URLs
     * @throws HdpException
     */
    public static Map<String, String[]> getCygwinUrls() throws HdpException {
        return CygwinMirrorLoader.getCygwinMirrors();
    }

    /**
     * Returns true if Cygwin is running.
     *
     * @return true if Cygwin is running
     */
    public static boolean isCygwinRunning() {
        return CygwinMirrorLoader.isBashRunning();
    }

    /**
     * Download Cygwin
     *
     * @param setupUrl        setup url
     * @param packageUrl      package url
     * @param packages        packages
     * @param cfg             server configuration
     * @param progressMonitor progress monitor
     * @return process status
     * @throws HdpException
     */
    public static HdpStatus downloadCygwin(final String setupUrl,
                                            final String packageUrl, final String packages,
                                            final IHdpRuntimeConfigurationWorkingCopy cfg, final IHdpProgressMonitor progressMonitor) throws HdpException {
        // Each call builds a new CygwinDownload, so the URLs and package list are tied to this one
        // run and nothing carries over between downloads.
        final CygwinDownload cygwinDownload = new CygwinDownload(setupUrl, packageUrl, packages);
        return cygwinDownload.process(cfg, progressMonitor);
    }

    /**
     * Deploy Cygwin
     *
     * @param cfg             server configuration
     * @param cygwinHome      Cygwin home directory
     * @param progressMonitor progress monitor
     * @return process status
     * @throws HdpException
     */
    public static HdpStatus deployCygwin(final IHdpRuntimeConfigurationWorkingCopy cfg, final String cygwinHome,
                                         final IHdpProgressMonitor progressMonitor) throws HdpException {
        // The target directory is passed on its own, while the package list is read from the
        // environment configuration in CygwinDeploy.prepareProject rather than from this call.
        final CygwinDeploy cygwinDeploy = new CygwinDeploy(cygwinHome);
        return cygwinDeploy.process(cfg, progressMonitor);
    }

    /**
     * @see RuntimeInstallFiles#getInstallPackageFileNames
     */
    public static String[] getRuntimeInstallPackageFileNames(final Map<String, String> systemProperties, final IHdpRuntimeModuleWorkingCopy runtimeModule) throws HdpException {
        return RuntimeInstallFiles.getInstallPackageFileNames(systemProperties, runtimeModule);
    }

    /**
     * @see RuntimeInstallFiles#isRuntimeModuleInstalled
     */
    public static boolean isRuntimeModuleInstalled(final Map<String, String> runtimeProperties, final IHdpRuntimeModuleWorkingCopy runtimeModule) throws HdpException {
        return RuntimeInstallFiles.isRuntimeModuleInstalled(runtimeProperties, runtimeModule);
    }

    /**
     * Copy install package files to runtime local file system
     *
     * @param cfg                           server configuration
     * @param systemProperties              system properties
     * @param runtimeModule                 target runtime module
     * @param runtimeInstallPackageFileNames runtime install file names
     * @param userInstallPackageFiles       user install package files
     * @param progressMonitor               progress monitor
     * @return process status
     * @throws HdpException
     */
    public static HdpStatus runtimeInstallPackageFiles(final IHdpRuntimeConfigurationWorkingCopy cfg, final Map<String, String> systemProperties, final IHdpRuntimeModuleWorkingCopy runtimeModule,
                                                        final String[] runtimeInstallPackageFileNames, final File[] userInstallPackageFiles, final IHdpProgressMonitor progressMonitor) throws HdpException {
        // The file names and the user files are handed over as given, and the installer decides
        // which ones to copy.
        final ModuleInstallRuntime moduleInstall = new ModuleInstallRuntime(
                systemProperties, runtimeModule, runtimeInstallPackageFileNames, userInstallPackageFiles);
        return moduleInstall.process(cfg, progressMonitor);
    }

    /**
     * @see RuntimeInstallFiles#retrieveRuntimeInstallPackageFiles
     */
    public static String[] retrieveRuntimeInstallPackageFiles(final Map<String, String> systemProperties, final IHdpRuntimeModuleWorkingCopy runtimeModule,
                                                               final File installationDir) throws HdpException {
        return RuntimeInstallFiles.retrieveRuntimeInstallPackageFiles(systemProperties, runtimeModule, installationDir);
    }

    /**
     * Install runtime modules
     *
     * @param forceDownloadModules    modules whose components are downloaded again
     * @param runtimeConfig           runtime configuration
     * @param logWriter               shell log writer
     * @param progressMonitor         progress monitor
     * @return process status
     */
    public static HdpStatus installRuntime(final String[] forceDownloadModules,
                                           final IHdpRuntimeConfigurationWorkingCopy runtimeConfig, final IHdpShellLogWriter logWriter,
                                           final IHdpProgressMonitor progressMonitor) {
        // Each call uses a fresh installer, so the force-download ids and the log writer set below
        // only apply to this run.
        final RuntimeInstaller runtimeInstall = new RuntimeInstaller();
        // The ids given here are the modules whose components get downloaded again even if they
        // are already present.
        runtimeInstall.setForceDownloadComponents(forceDownloadModules);
        // The writer must be set before process is called, or the shell output of this run is not
        // passed to it.
        runtimeInstall.setShellLogWriter(logWriter);
        return runtimeInstall.process(runtimeConfig, progressMonitor);
    }

    /**
     * Install tool
     *
     * @param cfg             server configuration
     * @param progressMonitor progress monitor
     * @return process status
     */    
    public static HdpStatus installTool(final IHdpRuntimeConfigurationWorkingCopy cfg, final IHdpProgressMonitor progressMonitor) {
        final ToolInstallRuntime toolInstall = new ToolInstallRuntime();
        return toolInstall.process(cfg, progressMonitor);
    }
    /**
     * Deploy updates to the runtime.
     *
     * @param cfg             server configuration
     * @param hosts           hosts to deploy to
     * @param logWriter       shell log writer
     * @param progressMonitor progress monitor
     * @return process status
     */
    public static HdpStatus deployRuntime(
            final IHdpRuntimeConfigurationWorkingCopy cfg, final String[] hosts,
            final IHdpShellLogWriter logWriter,
            final IHdpProgressMonitor progressMonitor) {
        // The hosts and the log writer go to the constructor, so a deploy process cannot be
        // reused with other hosts.
        final RuntimeDeployProcess deployProcess = new RuntimeDeployProcess(hosts, logWriter);
        return deployProcess.process(cfg, progressMonitor);
    }
}
