/*
 * Holds the four descriptive strings of a runtime distribution, set once by the package-private
 * constructor and only read afterwards. None of them is checked, so any may be null.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDistribution;

public class HdpRuntimeDistribution implements IHdpRuntimeDistribution {
	
	private String artifactId;
	
	private String fileName;
	
	private String classifier;
	
	private String type;

	/**
	 * The argument order is fileName then artifactId, unlike the field order.
	 */
	HdpRuntimeDistribution(String fileName, String artifactId, 
			String classifier, String type) {
		this.fileName=fileName;
		this.artifactId=artifactId;
		this.classifier=classifier;
		this.type=type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public String getClassifier() {
		return classifier;
	}

	public String getType() {
		return type;
	}

}
