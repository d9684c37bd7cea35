/*
 * Tags a property or info item as server-side or client-side.
 */
package com.fentalio.hdp.eclipse.server.common;

public enum EHdpPropertyType {
	server,
	client
	;
}
