/*
 * Holds four strings for one distribution artifact and returns them unchanged through
 * IHdpAdapterDistribution.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDistribution;

final class DistributionInfo implements IHdpAdapterDistribution {
	private String filePath;
	private String artifactId;
	private String classifier;
	private String type;
	/**
	 * Stores the arguments as given, nulls included, and nothing reassigns them afterwards.
	 */
	DistributionInfo(String filePath, String artifactId, String classifier, String type){
		this.filePath = filePath;
		this.artifactId = artifactId;
		this.classifier = classifier;
		this.type = type;
	}
	@Override
	public String getFilePath() {
		return filePath;
	}
	@Override
	public String getArtifactId() {
		return artifactId;
	}
	@Override
	public String getClassifier() {
		return classifier;
	}
	@Override
	public String getType() {
		return type;
	}
}
