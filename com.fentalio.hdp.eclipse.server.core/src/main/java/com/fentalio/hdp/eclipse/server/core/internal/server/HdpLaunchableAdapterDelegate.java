/*
 * Turns a module artifact on a server into an HttpLaunchable that points at the artifact's URL.
 * This works only for servlets and web resources in web modules, on servers that have an
 * HdpServerDelegate adapter. Any other case, or a failure while building the URL, yields null.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;

import java.net.URL;

import org.eclipse.jst.server.core.IWebModule;
import org.eclipse.jst.server.core.Servlet;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.IURLProvider;
import org.eclipse.wst.server.core.model.LaunchableAdapterDelegate;
import org.eclipse.wst.server.core.util.HttpLaunchable;
import org.eclipse.wst.server.core.util.WebResource;

public class HdpLaunchableAdapterDelegate extends LaunchableAdapterDelegate {

    private final static transient HdpCoreLogger logger = new HdpCoreLogger(HdpLaunchableAdapterDelegate.class);

    public HdpLaunchableAdapterDelegate() {
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    }

    @Override
    public Object getLaunchable(IServer server, IModuleArtifact moduleArtifact) {
        logger.log(HdpLogger.FINEST,"getLaunchable", "HdpLaunchableAdapter " + server + "-" + moduleArtifact);
        // Can only launch for hdp servers
        if (server.getAdapter(HdpServerDelegate.class) == null)
            return null;

        // Only launch for web servlet
        if (!(moduleArtifact instanceof Servlet) && !(moduleArtifact instanceof WebResource))
            return null;

        // Only launch for Web modules
        IModule module = moduleArtifact.getModule();
        // loadAdapter may load the plug-in that provides the adapter, and a module that is not a
        // web module gets no launchable.
        IWebModule webModule = (IWebModule) module.loadAdapter(IWebModule.class, null);
        if (webModule == null)
            return null;

        // attempt to work out URL
        try {
            IURLProvider urlProvider = (IURLProvider) server.loadAdapter(IURLProvider.class, null);
            // The module root URL is the base that servlet aliases and resource paths are resolved
            // against.
            URL url = urlProvider.getModuleRootURL(moduleArtifact.getModule());
            logger.log(HdpLogger.FINEST,"getLaunchable", "root: " + url);

            if (moduleArtifact instanceof Servlet) {
                Servlet servlet = (Servlet) moduleArtifact;
                if (servlet.getAlias() != null) {
                    String alias = servlet.getAlias();
                    if (alias.startsWith("/"))
                        alias = alias.substring(1);
                    url = new URL(url, alias);
                } else
                    url = new URL(url, "servlet/" + servlet.getServletClassName());
            } else if (moduleArtifact instanceof WebResource) {
                String path = ((WebResource) moduleArtifact).getPath().toString();
                logger.log(HdpLogger.FINEST,"getLaunchable", "path: " + path);

                if (path != null && path.startsWith("/") && path.length() > 0)
                    path = path.substring(1);
                // An empty path, including one that was only a slash, leaves the module root
                // unchanged.
                if (path != null && path.length() > 0)
                    url = new URL(url, path);
            }
            return new HttpLaunchable(url);
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE,"getLaunchable", "Error getting URL for " + moduleArtifact, e);
        }

        return null;
    }
}
