package com.fentalio.hdp.eclipse.server.adapter;

/**
 * One distribution file of a module version.
 */
public interface IHdpAdapterDistribution
{
  /**
   * Written to the "file" key of the distribution's prefix in the module project settings.
   */
  String getFilePath();

  String getArtifactId();

  /**
   * @return the classifier, or null for the module's main distribution
   */
  String getClassifier();

  String getType();
}
