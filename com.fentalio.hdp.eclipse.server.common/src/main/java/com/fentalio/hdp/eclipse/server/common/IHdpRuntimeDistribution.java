/*
 * Identifies one distribution file by artifact ID, file name, classifier and type.
 */
package com.fentalio.hdp.eclipse.server.common;

public interface IHdpRuntimeDistribution {

	String getArtifactId();

	String getFileName();

	String getClassifier();

	String getType();
}
