package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterServerInfoItem;

/**
 * Hands a server info item to the adapter: its name, the service it belongs to and its value.
 */
final class AdapterServerInfoItem implements IHdpAdapterServerInfoItem {
    /**
     * All three fields are final and set only by the constructor, so an item cannot change after
     * it is handed to the adapter. Nulls are stored as given.
     */
    private final String itemName;

    private final String serviceName;

    private final String itemValue;

    AdapterServerInfoItem(String itemName, String serviceName, String itemValue) {
        this.itemName = itemName;
        this.serviceName = serviceName;
        this.itemValue = itemValue;
    }

    public final String getItemName() {
        return itemName;
    }

    public final String getServiceName() {
        return serviceName;
    }

    public final String getItemValue() {
        return itemValue;
    }
}
