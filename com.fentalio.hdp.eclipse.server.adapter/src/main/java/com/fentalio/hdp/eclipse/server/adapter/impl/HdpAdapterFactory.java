package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;

import java.io.File;

/**
 * Creates the adapter for the running platform: the workspace is the OSGi instance area, or the
 * working directory outside OSGi; the version is the Implementation-Version of this bundle's
 * manifest; the default JVM is the running one; the Maven repository is ~/.m2/repository.
 */
public final class HdpAdapterFactory
{
  private HdpAdapterFactory() {}

  public static IHdpAdapter createAdapter()
  {
    // The instance area is a "file:" URL, such as "file:/home/me/workspace/".
    String instanceArea = System.getProperty("osgi.instance.area");
    // Only the leading "file:" scheme is removed; the rest of the URL text is used as the path as
    // it stands.
    File workspaceDir = new File(
      instanceArea == null ? System.getProperty("user.dir") : instanceArea.replaceFirst("^file:", "")
    );
    // getImplementationVersion returns null when the manifest has no such entry, so
    // getBundleVersion may be null.
    return new HdpAdapterImpl(
      workspaceDir,
      HdpAdapterFactory.class.getPackage().getImplementationVersion(),
      new File(System.getProperty("java.home")),
      new File(System.getProperty("user.home"), ".m2" + File.separator + "repository")
    );
  }
}
