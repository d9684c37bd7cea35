/*
 * Holds a launch setup made of an optional local part and zero or more remote parts, each with its
 * own module names, and converts it to and from a flat string map. The map constructor reads the
 * keys that getProperties writes, so both must use the same key strings, including indexed remote
 * keys such as "remoteHost.0" and "removeModuleNames.0". Module name arrays are stored as
 * comma-joined strings by joinModuleNames and read back by splitModuleNames.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpLocalLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRemoteLaunchConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class HdpLaunchConfiguration implements IHdpLaunchConfiguration {

  private IHdpLocalLaunchConfiguration localLaunchConfiguration;
  private IHdpRemoteLaunchConfiguration[] remoteLaunchConfigurations;
  private File workingDirectory;
  private String[] localModuleNames;
  private String[][] remoteModuleNames;

  /**
   * Stores the given references as they are; getProperties reads remoteModuleNames by the same
   * index as remoteLaunchConfigurations, so it needs an entry for each remote configuration.
   */
  public HdpLaunchConfiguration(File workingDirectory,
      IHdpLocalLaunchConfiguration localLaunchConfiguration,
      IHdpRemoteLaunchConfiguration[] remoteLaunchConfigurations,
      String[] localModuleNames, String[][] remoteModuleNames) {
    this.workingDirectory = workingDirectory;
    this.localLaunchConfiguration = localLaunchConfiguration;
    this.remoteLaunchConfigurations = remoteLaunchConfigurations;
    this.localModuleNames = localModuleNames;
    this.remoteModuleNames = remoteModuleNames;
  }

  public HdpLaunchConfiguration(Map<String, String> properties) {

    // The local part is only present when a local hostname was stored
    String localHostname;
    // When "localHostname" is absent, the local configuration, the working directory and the local
    // module names all stay null; getProperties writes none of those keys when the local
    // configuration is null.
    if ((localHostname = properties.get("localHostname")) != null) {

      boolean hasServerServices = "true".equals(properties.get("hasServerServices"));
      String workingDirectoryXml = properties.get("workingDirectory");
      boolean needCygwin = "true".equals(properties.get("needCygwin"));

      // new File throws NullPointerException for a missing path key, so a stored local part needs
      // both path entries.
      File localServerPath = new File(properties.get("localServerPath"));
      File localRuntimePath = new File(properties.get("localRuntimePath"));
      String localModuleNamesXml = properties.get("localModuleNames");

      workingDirectory = new File(workingDirectoryXml);

      localLaunchConfiguration =
          new LocalLaunchConfiguration(hasServerServices, needCygwin, localHostname,
              localServerPath, localRuntimePath);

      localModuleNames = splitModuleNames(localModuleNamesXml);
    }

    // "numOfRemote" is required even when there are no remote parts, because parseInt throws
    // NumberFormatException for a missing or non-numeric value.
    int numberOfRemote = Integer.parseInt(properties.get("numOfRemote"));
    remoteLaunchConfigurations = new IHdpRemoteLaunchConfiguration[numberOfRemote];
    ArrayList<String[]> remoteModuleNamesList = new ArrayList<String[]>();

    for (int i = 0; i < numberOfRemote; i++) {
      boolean hasServerServices =
          "true".equals(properties.get("remoteHasServerServices." + i));
      String remoteHost = properties.get("remoteHost." + i);
      int remotePort = Integer.parseInt(properties.get("remotePort." + i));
      String remoteUser = properties.get("remoteUser." + i);
      String remoteProfileScript = properties.get("remoteProfileScript." + i);
      String remoteServerPath = properties.get("remoteServerPath." + i);
      String remoteRuntimePath = properties.get("removeRuntimePath." + i);
      String remoteModuleNamessXml = properties.get("removeModuleNames." + i);

      remoteLaunchConfigurations[i] =
          new RemoteLaunchConfigImpl(hasServerServices, remoteHost, remotePort, remoteUser,
              remoteProfileScript, remoteServerPath, remoteRuntimePath);

      // Module lists are added in index order, so entry i of remoteModuleNames belongs to
      // remoteLaunchConfigurations[i].
      remoteModuleNamesList.add(splitModuleNames(remoteModuleNamessXml));
    }

    remoteModuleNames =
        remoteModuleNamesList.toArray(new String[remoteModuleNamesList.size()][]);
  }

  @Override
  public final Map<String, String> getProperties() {
    Map<String, String> properties = new HashMap<String, String>();

    if (localLaunchConfiguration != null) {
      properties.put("hasServerServices",
          Boolean.toString(localLaunchConfiguration.hasServerServices()));
      // Written as an absolute path, so a relative working directory comes back absolute after a
      // round trip.
      properties.put("workingDirectory", workingDirectory.getAbsolutePath());
      properties.put("needCygwin", Boolean.toString(localLaunchConfiguration.needCygwin()));

      properties.put("localHostname", localLaunchConfiguration.getLocalHostname());
      properties.put("localServerPath", localLaunchConfiguration.getLocalServerDirectory()
          .getAbsolutePath());
      properties.put("localRuntimePath", localLaunchConfiguration.getLocalRuntimeDirectory()
          .getAbsolutePath());
      properties.put("localModuleNames", joinModuleNames(localModuleNames));
    }

    // The count is written before the indexed entries, and the map constructor reads entries 0 to
    // numOfRemote minus 1.
    properties.put("numOfRemote", Integer.toString(remoteLaunchConfigurations.length));
    for (int i = 0; i < remoteLaunchConfigurations.length; i++) {
      IHdpRemoteLaunchConfiguration launchConfiguration = remoteLaunchConfigurations[i];

      properties.put("remoteHasServerServices." + i,
          Boolean.toString(launchConfiguration.hasServerServices()));
      properties.put("remoteHost." + i, launchConfiguration.getRemoteHost());
      properties.put("remotePort." + i,
          Integer.toString(launchConfiguration.getRemotePort()));
      properties.put("remoteUser." + i, launchConfiguration.getRemoteUser());
      properties.put("remoteProfileScript." + i,
          launchConfiguration.getRemoteProfileScript());
      properties.put("remoteServerPath." + i,
          launchConfiguration.getRemoteServerPath());
      properties.put("removeRuntimePath." + i,
          launchConfiguration.getRemoteRuntimePath());
      properties
          .put("removeModuleNames." + i, joinModuleNames(remoteModuleNames[i]));
    }
    return properties;
  }

  @Override
  public final IHdpLocalLaunchConfiguration getLocalLaunchConfiguration() {
    // Null when this object was built from a map without "localHostname".
    return localLaunchConfiguration;
  }

  @Override
  public final IHdpRemoteLaunchConfiguration[] getRemoteLaunchConfigurations() {
    // Returns the stored array itself, so a caller's changes to it are seen here and in
    // getProperties.
    return remoteLaunchConfigurations;
  }

  @Override
  public final File getWorkingDirectory() {
    return workingDirectory;
  }

  @Override
  public final String[] getLocalModuleNames() {
    return localModuleNames;
  }

  @Override
  public final String[][] getRemoteModuleNames() {
    return remoteModuleNames;
  }

  // Joins module names into a comma-separated list
  private static String joinModuleNames(String[] moduleNames) {
    if (moduleNames.length == 0)
      return "";
    // The first name seeds the builder so each later name gets exactly one comma before it; for
    // {"a","b","c"} the result is "a,b,c".
    StringBuilder sb = new StringBuilder(moduleNames[0]);
    for (int i = 1; i < moduleNames.length; i++) {
      sb.append(",").append(moduleNames[i]);
    }
    return sb.toString();
  }

  // Splits a comma-separated list of module names
  private static String[] splitModuleNames(String s) {
    // The empty check matters because "".split(",") yields one empty name, not none; with it an
    // empty array joins to "" and reads back with length zero. split also drops trailing empty
    // names, so "a,," reads as {"a"}, and a name containing a comma comes back as two names.
    return s.length() == 0 ? new String[0] : s.split(",");
  }
}
