/*
 * Wraps one adapter-layer deploy type as a common IHdpDeployType and forwards every query to it.
 * DeployNodeTypeAdapter builds these wrappers and unwraps them again through getAdapterType.
 * findByCode searches all adapter deploy types, wraps the first whose code matches, or returns
 * null.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;

final class DeployTypeAdapter implements IHdpDeployType {
    /**
     * Null never counts as the same type; any non-null argument must be a DeployTypeAdapter for
     * the cast to succeed.
     */
    public final boolean isSame(IHdpDeployType deployType) {
        if (deployType == null) {
            return false;
        }
        return adapterType.isSame(((DeployTypeAdapter) deployType).adapterType);
    }

    public final boolean isOptional() {
        return adapterType.isOptional();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployType#getCode()
     */
    @Override
    public final String getCode() {
        return adapterType.getCode();
    }

    public final String getText() {
        return adapterType.getText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployType#isClient()
     */
    @Override
    public final boolean isClient() {
        return adapterType.isClient();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fentalio.hdp.eclipse.server.common.IHdpDeployType#isServer()
     */
    @Override
    public final boolean isServer() {
        return adapterType.isServer();
    }

    /**
     * Lets DeployNodeTypeAdapter hand the wrapped type back to the adapter layer.
     */
    final IHdpAdapterDeployType getAdapterType() {
        return adapterType;
    }

    private IHdpAdapterDeployType adapterType;

    DeployTypeAdapter(IHdpAdapterDeployType adapterDeployType) {
        this.adapterType = adapterDeployType;
    }

    /**
     * Each call returns a new wrapper, so results are compared with isSame rather than by
     * identity.
     */
    static IHdpDeployType findByCode(String code) {
        IHdpAdapterDeployType[] adapterDeployTypes = IHdpAdapter.API
                .getAdapterDeployTypes();
        for (IHdpAdapterDeployType adapterDeployType : adapterDeployTypes) {
            if (adapterDeployType.getCode().equals(code)) {
                return new DeployTypeAdapter(adapterDeployType);
            }
        }
        return null;
    }
}
