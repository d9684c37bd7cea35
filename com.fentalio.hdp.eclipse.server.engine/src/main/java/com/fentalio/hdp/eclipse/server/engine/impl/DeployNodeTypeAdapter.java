/*
 * Exposes the adapter layer's deploy node types through the common IHdpDeployNodeType interface;
 * each instance wraps one adapter node type and forwards every query to it. Module-based queries
 * first unwrap the module's available deploy types, which must be DeployTypeAdapter instances,
 * into adapter types. Any deploy types returned are wrapped again in new DeployTypeAdapter
 * objects. Static factories build wrappers for all adapter node types, for the default one or for
 * a matching code. Each call creates new wrappers, so instances are compared with isSameType
 * rather than by identity.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployNodeType;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule;

final class DeployNodeTypeAdapter implements IHdpDeployNodeType {
    /**
     * The argument must be another DeployNodeTypeAdapter, since it is cast to reach its wrapped
     * type; any other implementation throws ClassCastException.
     */
    public final boolean isSameType(IHdpDeployNodeType nodeType) {
        return adapterNodeType
                .isSameType(((DeployNodeTypeAdapter) nodeType).adapterNodeType);
    }

    static IHdpDeployNodeType createDefault() {
        return new DeployNodeTypeAdapter(IHdpAdapter.API
                .createDefaultAdapterDeployNodeType());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType#getCode()
     */
    @Override
    public final String getCode() {
        return adapterNodeType.getCode();
    }

    public final String getText() {
        return adapterNodeType.getText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType#hasClientOnly()
     */
    @Override
    public final boolean hasClientOnly() {
        return adapterNodeType.hasClientOnly();
    }

    public final boolean hasClient() {
        return adapterNodeType.hasClient();
    }

    /**
     * Only the module's name is passed on, so matching is done by name in the adapter layer.
     */
    public final boolean hasDeployModule(IHdpRuntimeDeployModule deployModule) {
        return adapterNodeType.hasDeployModule(deployModule
                .getModuleName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType#hasSamples()
     */
    @Override
    public final boolean hasSamples() {
        return adapterNodeType.hasSamples();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType#getDeployTypes(
     * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule)
     */
    @Override
    public final IHdpDeployType[] getDeployTypes(
            IHdpRuntimeDeployModule deployModule) {
        IHdpAdapterDeployType[] adapterDeployTypes = adapterNodeType
                .getDeployTypes(toAdapterDeployTypes(deployModule));
        // The result keeps the adapter array's length and order, with one new wrapper per element.
        IHdpDeployType[] deployTypes = new IHdpDeployType[adapterDeployTypes.length];
        for (int i = 0; i < adapterDeployTypes.length; i++) {
            deployTypes[i] = new DeployTypeAdapter(adapterDeployTypes[i]);
        }
        return deployTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType#getDefaultDeployType
     * (com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModule)
     */
    @Override
    public final IHdpDeployType getDefaultDeployType(
            IHdpRuntimeDeployModule deployModule) {
        IHdpAdapterDeployType adapterType = adapterNodeType.getDefaultDeployType(toAdapterDeployTypes(deployModule));
        // A null adapter result is returned as null instead of being wrapped.
        if (adapterType == null) {
            return null;
        }
        return new DeployTypeAdapter(adapterType);
    }

    /**
     * Converts the deploy types available on the module's runtime module into their wrapped
     * adapter types, keeping order; every element must be a DeployTypeAdapter or the cast fails.
     */
    private static IHdpAdapterDeployType[] toAdapterDeployTypes(
            IHdpRuntimeDeployModule deployModule) {
        IHdpDeployType[] deployTypes = deployModule.getRuntimeModule()
                .getAvailableDeployTypes();
        IHdpAdapterDeployType[] adapterDeployTypes = new IHdpAdapterDeployType[deployTypes.length];
        for (int i = 0; i < deployTypes.length; i++) {
            adapterDeployTypes[i] = ((DeployTypeAdapter) deployTypes[i])
                    .getAdapterType();
        }
        return adapterDeployTypes;
    }

    public final boolean includeDeployModule(
            IHdpRuntimeDeployModule deployModule) {
        // Asks the adapter node type whether it accepts the module, judged by the module's
        // available deploy types rather than by its name.
        return adapterNodeType
                .includeDeployModule(toAdapterDeployTypes(deployModule));
    }

    static IHdpDeployNodeType[] getAll() {
        IHdpAdapterDeployNodeType[] adapterTypes = IHdpAdapter.API
                .getAdapterDeployNodeTypes();
        IHdpDeployNodeType[] deployNodeTypes = new IHdpDeployNodeType[adapterTypes.length];
        for (int i = 0; i < adapterTypes.length; i++) {
            deployNodeTypes[i] = new DeployNodeTypeAdapter(adapterTypes[i]);
        }
        return deployNodeTypes;
    }

    final IHdpAdapterDeployNodeType getAdapterNodeType() {
        return adapterNodeType;
    }

    /**
     * Wrapped adapter node type, set once by the constructor; every query above is forwarded to
     * it.
     */
    private IHdpAdapterDeployNodeType adapterNodeType;

    private DeployNodeTypeAdapter(
            IHdpAdapterDeployNodeType adapterDeployNodeType) {
        this.adapterNodeType = adapterDeployNodeType;
    }

    /**
     * Linear scan that wraps the first adapter node type whose code equals the given one; returns
     * null when none matches, including for a null code.
     */
    static IHdpDeployNodeType findByCode(String code) {
        IHdpAdapterDeployNodeType[] nodeTypes = IHdpAdapter.API
                .getAdapterDeployNodeTypes();
        for (IHdpAdapterDeployNodeType nodeType : nodeTypes) {
            if (nodeType.getCode().equals(code)) {
                return new DeployNodeTypeAdapter(nodeType);
            }
        }
        return null;
    }
}
