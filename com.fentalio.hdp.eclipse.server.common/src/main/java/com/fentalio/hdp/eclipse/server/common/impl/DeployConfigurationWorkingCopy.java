/*
 * Holds one deployment configuration being edited: a node, a node type and an array of module
 * working copies, and decides which of those modules take part. The constructor and
 * setDeployNodeType both clear each module's working deploy type and then set the node type's
 * default on the modules that collectDeployModules(false) keeps, so changing the node type
 * discards earlier choices. collectDeployModules filters the modules for the active, all and
 * getDeployMouldes queries. It drops modules with no working version and modules the node type
 * excludes, and on a non-remote node it also drops modules that are not locally available.
 * copyFrom takes the node settings, the node type and per-module deploy state from another
 * instance, matching modules by name.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;

import java.util.ArrayList;
import java.util.List;

class DeployConfigurationWorkingCopy implements IHdpRuntimeDeployConfigurationWorkingCopy {

    private final static transient PluginLogger logger = new PluginLogger(DeployConfigurationWorkingCopy.class);

    private RuntimeConfigurationImpl runtimeConfiguration;
    private DeployNodeWorkingCopy node;
    private IHdpDeployNodeType deployNodeType;
    /**
     * Set only in the constructor; later calls change the state of its elements, never the array
     * itself.
     */
    private DeployModuleWorkingCopy[] deployModules;

    DeployConfigurationWorkingCopy(RuntimeConfigurationImpl runtimeConfiguration, DeployNodeWorkingCopy node,
            IHdpDeployNodeType deployNodeType, DeployModuleWorkingCopy[] deployModules) {
        // deployModules must be non-null, since its length is read here before any field is set.
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "deployModules: " + deployModules.length); //$NON-NLS-1$ //$NON-NLS-2$

        this.runtimeConfiguration = runtimeConfiguration;

        this.node = node;
        this.deployNodeType = deployNodeType;
        this.deployModules = deployModules;

        // Runs after all fields are assigned because it reads node, deployNodeType and
        // deployModules through collectDeployModules.
        applyDefaultDeployTypes();
    }

    public final DeployNodeWorkingCopy getNode() {
        return this.node;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy#
     * setDeployNodeType(com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType)
     */
    @Override
    public void setDeployNodeType(IHdpDeployNodeType deployNodeType) {
        this.deployNodeType = deployNodeType;
        // Reapplying defaults overwrites any working deploy type chosen before, and modules the
        // new node type excludes are left with null.
        applyDefaultDeployTypes();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy#
     * getDeployNodeType()
     */
    @Override
    public IHdpDeployNodeType getDeployNodeType() {
        return this.deployNodeType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy#
     * getRuntimeDeployNodeWorkingCopy()
     */
    @Override
    public IHdpRuntimeDeployNodeWorkingCopy getRuntimeDeployNodeWorkingCopy() {
        return this.node;
    }

    /**
     * Filtered modules whose working deploy type is non-null.
     */
    public final DeployModuleWorkingCopy[] getActiveDeployModules() {
        return collectDeployModules(true);
    }

    /**
     * Same filter, but modules with a null working deploy type are kept.
     */
    public final DeployModuleWorkingCopy[] getAllDeployModules() {
        return collectDeployModules(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy#
     * selectAllDeployTypes()
     */
    @Override
    public void selectAllDeployTypes() {
        // Delegates to the common engine reached through runtimeConfiguration and passes this
        // instance to it.
        this.runtimeConfiguration.getCommonEngine().selectAllDeployTypes(this);
    }

    /**
     * @see IHdpRuntimeDeployConfigurationWorkingCopy#copyFrom(com.fentalio.hdp.eclipse.server.common.
     * IHdpRuntimeDeployConfigurationWorkingCopy)
     * 
     */
    @Override
    public void copyFrom(IHdpRuntimeDeployConfigurationWorkingCopy source) {
        final String METHOD_NAME = "copyFrom"; //$NON-NLS-1$

        logger.log(HdpLogger.FINEST, METHOD_NAME, "start"); //$NON-NLS-1$

        // source must be this class or a subclass, otherwise the cast throws ClassCastException.
        DeployConfigurationWorkingCopy src = (DeployConfigurationWorkingCopy) source;

        // Node copying is delegated; a remote node copies its remote fields only when the source
        // node is remote too.
        this.node.copyFrom(src.node);

        // The node type is copied by reference and defaults are not reapplied, so working deploy
        // types come from the matched source modules below.
        this.deployNodeType = src.deployNodeType;

        logger.log(HdpLogger.FINEST, METHOD_NAME, "deployModules size: " + this.deployModules.length); //$NON-NLS-1$

        /*
         * reset deploy module
         */
        for (int iIndex = 0; iIndex < this.deployModules.length; iIndex++) {
            this.deployModules[iIndex].setInstalledDeployType(null);
            this.deployModules[iIndex].setInstalledVersion(null);
        }

        // The source list is filtered, so source modules with no working version, excluded by the
        // source node type, or not locally available are never matched.
        DeployModuleWorkingCopy[] srcDeployModules = src.getAllDeployModules();
        DeployModuleWorkingCopy[] dstDeployModuleWCs = this.deployModules;
        for (DeployModuleWorkingCopy dstDeployModuleWC : dstDeployModuleWCs) {

            DeployModuleWorkingCopy srcDeployModuleWC = null;

            // There is no break, so when several source modules share a name the last one wins.
            for (DeployModuleWorkingCopy temp : srcDeployModules) {
                if (temp.getModuleName().equals(dstDeployModuleWC.getModuleName())) {
                    srcDeployModuleWC = temp;
                }
            }

            if (srcDeployModuleWC == null) {
                logger.log(HdpLogger.FINEST, METHOD_NAME, "deployModule: " + dstDeployModuleWC.getModuleName() + " does not find"); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }

            IHdpDeployType oInstalledDeployType = srcDeployModuleWC.getInstalledDeployType();
            IHdpDeployType oWorkingDeployType = srcDeployModuleWC.getWorkingDeployType();
            String strInstalledVersion = srcDeployModuleWC.getInstalledVersion();

            // All three values are copied by reference from the matched source module.
            dstDeployModuleWC.setInstalledDeployType(oInstalledDeployType);
            dstDeployModuleWC.setWorkingDeployType(oWorkingDeployType);
            dstDeployModuleWC.setInstalledVersion(strInstalledVersion);

            logger.log(HdpLogger.FINEST, METHOD_NAME, "copy : " + dstDeployModuleWC.getModuleName() + " installedDeployType: " //$NON-NLS-1$ //$NON-NLS-2$
                    + oInstalledDeployType + ", installed version: " + strInstalledVersion); //$NON-NLS-1$
        }
        logger.log(HdpLogger.FINEST, METHOD_NAME, "end"); //$NON-NLS-1$
    }

    /**
     * A plain node does nothing here; a remote node drops its cached root deploy path.
     */
    final void resetNode() {
        this.node.reset();
    }

    /**
     * Returns the internal array, unfiltered, so changes to its elements change this
     * configuration.
     */
    final DeployModuleWorkingCopy[] getModules() {
        return this.deployModules;
    }

    /**
     * Keeps the array order. Example: modules A with no working version, B with a null working
     * deploy type, and C with both set, all included and available: collectDeployModules(true)
     * gives [C], collectDeployModules(false) gives [B, C].
     */
    private DeployModuleWorkingCopy[] collectDeployModules(boolean bIgnoreNullDeployType) {
        final String METHOD_NAME = "getRuntimeDeployModules"; //$NON-NLS-1$

        logger.log(HdpLogger.FINEST, METHOD_NAME, "start: " + this.deployModules.length); //$NON-NLS-1$

        // A plain node always reports not remote, so the local availability check below applies to
        // it and is skipped for a remote node.
        boolean bLocal = ! this.node.isRemote();
        logger.log(HdpLogger.FINEST, METHOD_NAME, "bLocal: " + bLocal); //$NON-NLS-1$

        List<DeployModuleWorkingCopy> vModules = new ArrayList<DeployModuleWorkingCopy>();
        for (DeployModuleWorkingCopy deployModule : this.deployModules) {
            // A module with no working version is skipped whatever the flag says.
            if (deployModule.getRuntimeModuleWorkingCopy().getWorkingVersion() == null) {
                continue;
            }
            /*
             * skip module with null deploy type when requested
             */
            IHdpDeployType oDeployType = deployModule.getWorkingDeployType();
            // With the flag false a null type falls through, so isLocalAvailable below may receive
            // null, which it treats as a non-server type.
            if (oDeployType == null) {
                logger.log(HdpLogger.FINEST, METHOD_NAME, "deployType is null"); //$NON-NLS-1$
                if (bIgnoreNullDeployType) {
                    continue;
                }
            }

            // deployNodeType must be non-null; the code list built next serves only the log line.
            if (! this.deployNodeType.includeDeployModule(deployModule)) {
                String strDeployTypeNames = ""; //$NON-NLS-1$
                for (IHdpDeployType oDtype : deployModule.getRuntimeModule().getAvailableDeployTypes()) {
                    strDeployTypeNames = strDeployTypeNames + ", " + oDtype.getCode(); //$NON-NLS-1$
                }

                logger.log(HdpLogger.FINEST, METHOD_NAME,
                        "deployModule not add: " + deployModule.getModuleName() + strDeployTypeNames); //$NON-NLS-1$
                continue;
            }

            /*
             * direct deploy and local module is not local available
             */
            if (bLocal && !deployModule.getRuntimeModule().isLocalAvailable(oDeployType)) {
                continue;
            }
            vModules.add(deployModule);
        }
        logger.log(HdpLogger.FINEST, METHOD_NAME, "end: " + vModules.size()); //$NON-NLS-1$
        // Each call returns a new array.
        return vModules.toArray(new DeployModuleWorkingCopy[vModules.size()]);
    }

    /**
     * Clearing comes first so excluded modules keep null. During the following collect every type
     * is null, so local availability is judged as for a non-server type.
     */
    private void applyDefaultDeployTypes() {
        final String METHOD_NAME = "setDefaultDeployTypes"; //$NON-NLS-1$
        logger.log(HdpLogger.FINEST, METHOD_NAME, "start"); //$NON-NLS-1$

        for (DeployModuleWorkingCopy deployModule : this.deployModules) {
            deployModule.setWorkingDeployType(null);
        }
        DeployModuleWorkingCopy[] deployModules = collectDeployModules(false);
        logger.log(HdpLogger.FINEST, METHOD_NAME, "deployNodeType: " + this.deployNodeType + ", deployModules: " + deployModules.length); //$NON-NLS-1$ //$NON-NLS-2$

        for (DeployModuleWorkingCopy deployModuleWC : deployModules) {
            // Each kept module gets whatever default the node type gives for it, which may itself
            // be null.
            deployModuleWC.setWorkingDeployType(this.deployNodeType.getDefaultDeployType(deployModuleWC));
        }
        logger.log(HdpLogger.FINEST, METHOD_NAME, "end"); //$NON-NLS-1$
    }

    /**
     * @see IHdpRuntimeDeployConfigurationWorkingCopy#getRuntimeDeployNode
     * 
     */
    @Override
    public IHdpRuntimeDeployNode getRuntimeDeployNode() {
        // Returns the same node object as getNode.
        return node;
    }

    /**
     * @see IHdpRuntimeDeployConfigurationWorkingCopy#getDeployMouldes
     * 
     */
    @Override
    public IHdpRuntimeDeployModule[] getDeployMouldes() {
        // Same result as getActiveDeployModules.
        return collectDeployModules(true);
    }

    /**
     * @see IHdpRuntimeDeployConfigurationWorkingCopy#getDeployMouldesWorkingCopy
     * 
     */
    @Override
    public IHdpRuntimeDeployModuleWorkingCopy[] getDeployMouldesWorkingCopy() {
        // Same result as getAllDeployModules.
        return collectDeployModules(false);
    }
}
