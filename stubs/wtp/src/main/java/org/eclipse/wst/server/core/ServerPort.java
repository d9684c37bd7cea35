// Stand-in of the WTP type ServerPort, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

/** A port a server listens on; this plug-in reports none. */
public class ServerPort {
}
