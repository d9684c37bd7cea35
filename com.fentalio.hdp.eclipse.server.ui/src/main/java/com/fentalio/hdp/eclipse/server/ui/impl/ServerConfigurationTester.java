/*
 * Answers property-tester queries about a server by adapting it to IHdpServer and reading its
 * install type from the runtime configuration; any failure along the way, including a receiver
 * that is not IServerAttributes, yields false.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpConfigurationPropertyTester;

import org.eclipse.wst.server.core.IServerAttributes;

class ServerConfigurationTester implements IHdpConfigurationPropertyTester {

  private static final transient HdpUILogger logger = new HdpUILogger(
      ServerConfigurationTester.class);

  @Override
  public boolean test(final Object receiver, final String property, final Object[] args,
      final Object expectedValue) {
    logger.log(HdpLogger.FINEST, "test", property);
    boolean rtn = false;
    try {
      final IServerAttributes server = (IServerAttributes) receiver;
      // loadAdapter may return null, and a missing configuration then makes every property false.
      final IHdpServer hdpServer = (IHdpServer) server.loadAdapter(IHdpServer.class, null);
      final IHdpServerConfiguration config =
          hdpServer != null ? hdpServer.getHdpServerConfiguration() : null;

      if (config != null) {
        // Read before the property name is checked, so even hasConfiguration needs a runtime
        // configuration; a null one throws and is caught below as false.
        final boolean isExternalCluster =
            config.getRuntimeConfiguration().getInstallType().isExternalCluster();
        if ("hasConfiguration".equals(property)) {
          rtn = true;
        } else if ("serverExternalCluster".equals(property)) {
          if (isExternalCluster) {
            rtn = true;
          }
        } else {
          // Any other property name is true for an install that is not an external cluster.
          if (!isExternalCluster) {
            rtn = true;
          }
        }
      }

      if (config == null) {
        logger.log(HdpLogger.WARNING, "test", "config = null");
      }
    } catch (final Exception e) {
      logger.log(HdpLogger.INFO, "test", "Fail to test, " + e.getMessage());
    }
    logger.log(HdpLogger.FINEST, "test", property + " return " + rtn);
    return rtn;
  }

}
