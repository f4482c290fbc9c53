package com.drarotro.easycapture.core.business.document.builder;

/**
 * Extractors whose values repeat together, at most maxIterationNumber times (for example the
 * lines of a tax table).
 */
public class DocIndexExtractorSimpleGroup extends DocIndexExtractorContainer {

	private int maxIterationNumber;

	public int getMaxIterationNumber() {
		return maxIterationNumber;
	}

	public void setMaxIterationNumber(int maxIterationNumber) {
		this.maxIterationNumber = maxIterationNumber;
	}
}
