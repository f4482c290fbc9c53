package com.drarotro.easycapture.core.model.output;

/**
 * An output that documents are sent to.
 */
public class StandardOutput {

	private OutputType outputType;

	public OutputType getOutputType() {
		return outputType;
	}

	public void setOutputType(OutputType outputType) {
		this.outputType = outputType;
	}
}
