/*
 * Holds the local part of a launch setup: the server-services and Cygwin flags, the hostname, and
 * the server and runtime directories, set only in the constructor and returned unchanged by the
 * getters.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpLocalLaunchConfiguration;

import java.io.File;

final class LocalLaunchConfiguration implements IHdpLocalLaunchConfiguration {

  private boolean hasServerServices;
  private boolean needCygwin;
  private File localServerDirectory;
  private File localRuntimeDirectory;
  private String localHostname;

  /**
   * The hostname comes before the two directories here, unlike the field order, and
   * HdpLaunchConfiguration passes its arguments in this order.
   */
  public LocalLaunchConfiguration(boolean hasServerServices, boolean needCygwin,
      String localHostname, File localServerDirectory, File localRuntimeDirectory) {
    this.hasServerServices = hasServerServices;
    this.needCygwin = needCygwin;
    this.localHostname = localHostname;
    this.localServerDirectory = localServerDirectory;
    this.localRuntimeDirectory = localRuntimeDirectory;
  }

  @Override
  public final boolean hasServerServices() {
    return hasServerServices;
  }

  @Override
  public final boolean needCygwin() {
    return needCygwin;
  }

  @Override
  public final String getLocalHostname() {
    return localHostname;
  }

  @Override
  public final File getLocalServerDirectory() {
    return localServerDirectory;
  }

  @Override
  public final File getLocalRuntimeDirectory() {
    return localRuntimeDirectory;
  }
}
