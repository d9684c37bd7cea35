/*
 * Runs a build over a runtime configuration as a fixed sequence. The sequence is start, then
 * initConfig (which opens a MavenRuntime), then gathering exclusions, then prepareProject, then
 * the subclass hook processModules. prepareProject turns each module's working version into Maven
 * properties, and modules that have no version become exclusions. Failures come back as an
 * HdpStatus rather than being thrown. cleanUp releases the runtime and the monitor is marked done
 * once the try block is entered, whatever its outcome.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractRuntimeProcess {
    private static final transient HdpEngineLogger logger =
            new HdpEngineLogger(AbstractRuntimeProcess.class);

    /**
     * Created only in initConfig, so it is still null if initConfig fails early; cleanUp checks
     * for that.
     */
    protected MavenRuntime setup;

    protected IHdpRuntimeConfigurationWorkingCopy runtimeConfig;
    protected boolean demo;
    protected String licenseType;

    /**
     * Called last by process, after the property map and the exclusion list have been filled by
     * prepareProject.
     */
    abstract void processModules(List<String> profiles,
            Map<String, String> mavenProperties, List<String> excludedModules,
            IHdpProgressMonitor monitor) throws HdpException;

    /**
     * Invoked before the try block in process, so an exception thrown here skips cleanUp and
     * monitorDone.
     */
    abstract void start(IHdpProgressMonitor monitor);

    /**
     * The demo flag comes from the engine API, not the license, and is passed to open together
     * with whether the configuration has a remote server.
     */
    void initConfig(IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
            IHdpProgressMonitor monitor) throws HdpException, IOException {
        this.runtimeConfig = runtimeConfig;

        this.setup = new MavenRuntime();

        this.licenseType = runtimeConfig.getLicense().getLicenseType();

        this.demo = IHdpEngine.API.isDemo();

        logger.log(HdpLogger.INFO, "init", "License demo type: " + this.demo);

        this.setup.open(runtimeConfig, this.demo, runtimeConfig.hasRemoteServer());
    }

    /**
     * A module whose working version is null is appended to excludedModules; any other module adds
     * a "<name>.version" property, for example module "core" at "1.2" gives core.version=1.2.
     */
    void prepareProject(List<String> profiles, Map<String, String> mavenProperties,
            List<String> excludedModules, IHdpProgressMonitor monitor) throws HdpException {
        IHdpRuntimeModuleWorkingCopy[] modules =
                this.runtimeConfig.getRuntimeModulesWorkingCopy();

        Map<String, String> moduleVersions = new HashMap<String, String>();

        IHdpRuntimeModuleWorkingCopy[] moduleArray = modules;
        int i = modules.length;
        for (int j = 0; j < i; j++) {
            IHdpRuntimeModuleWorkingCopy module = moduleArray[j];
            String moduleName = module.getName();

            String moduleVersion = module.getWorkingVersion();

            if (moduleVersion == null) {
                logger.log(HdpLogger.INFO, "prepareProject", "Exclude Project: " + moduleName
                        + ", workingVersion: " + moduleVersion);

                excludedModules.add(moduleName);
            }

            if (moduleVersion != null) {
                moduleVersions.put(moduleName, moduleVersion);

                mavenProperties.put(moduleName + ".version", moduleVersion);

                logger.log(HdpLogger.INFO, "prepareProject", moduleName + ".version="
                        + moduleVersion);
            }
        }

        // Classifiers are resolved in a second pass because the lookup receives the complete
        // name-to-version map, which is only ready once the first loop ends.
        for (String moduleName : moduleVersions.keySet()) {
            String classifier = IHdpAdapter.API.getMouldeClassifier(moduleName, moduleVersions);
            if (classifier != null) {
                mavenProperties.put(moduleName + ".classifier", classifier);
            }
        }
    }

    /**
     * Releases the Maven runtime only if initConfig got far enough to create it.
     */
    void cleanUp(IHdpProgressMonitor monitor) throws HdpException {
        if (this.setup != null) {
            this.setup.release();
        }
    }

    /**
     * Final so subclasses cannot reorder the steps. It returns OK_STATUS on success, a new ERROR
     * status for an IOException, or the HdpException's own status. Other runtime exceptions
     * propagate, but the finally block still runs.
     */
    public final HdpStatus process(IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
            IHdpProgressMonitor monitor) {
        logger.log(HdpLogger.INFO, "process", "start");

        start(monitor);
        try {
            initConfig(runtimeConfig, monitor);

            List<String> projectDirectories = new ArrayList<String>();

            Map<String, String> mavenProperties = new HashMap<String, String>();

            List<String> excludes = new ArrayList<String>();
            // Names of unavailable modules seed the exclusion list, and prepareProject then
            // appends the modules that have no working version.
            if (runtimeConfig != null) {
                String[] unavailableModules;
                int i = (unavailableModules = runtimeConfig.getRuntimeUnavailableModuleNames()).length;
                for (int j = 0; j < i; j++) {
                    String module = unavailableModules[j];
                    excludes.add(module);
                }

            }

            prepareProject(projectDirectories, mavenProperties, excludes, monitor);

            processModules(projectDirectories, mavenProperties, excludes, monitor);

            logger.log(HdpLogger.INFO, "process", "end successfully");
            return HdpStatus.OK_STATUS;
        } catch (IOException e) {
            logger.log(HdpLogger.SEVERE, "process", "Fail: " + e.getMessage(), e);
            return new HdpStatus(HdpStatus.ERROR, "Fail: " + e.getMessage(), e);
        } catch (HdpException e) {
            logger.log(HdpLogger.SEVERE, "process", "Fail: " + e.getMessage(), e);
            return e.getStatus();
        } finally {
            // A cleanup failure is only logged so that it cannot replace the status already being
            // returned.
            try {
                cleanUp(monitor);
            } catch (Exception e) {
                logger.log(HdpLogger.WARNING, "process", "Fail to clean up: " + e.getMessage(), e);
            }

            // The monitor is optional, so it is notified only when present.
            if (monitor != null) {
                monitor.monitorDone();
            }
        }
    }
}
