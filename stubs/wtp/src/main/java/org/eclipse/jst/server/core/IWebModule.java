// Stand-in of the WTP type IWebModule, for building and testing this plug-in without WTP.
package org.eclipse.jst.server.core;

/** The web part of a module; no module of this plug-in has one. */
public interface IWebModule {
}
