/*
 * A named info item with a description and a value, tagged with the module and service it belongs
 * to.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpServerInfoItem
{
    public String getItemName();
    public String getModuleName();
    public String getServiceName();
    public String getItemDescription();
    public String getItemValue();
}
