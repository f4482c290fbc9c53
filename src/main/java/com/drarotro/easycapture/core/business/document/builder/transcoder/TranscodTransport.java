package com.drarotro.easycapture.core.business.document.builder.transcoder;

/**
 * A transcoding as the client sends it: the value read and its replacement.
 */
public class TranscodTransport {

	private String value;
	private String transcodValue;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTranscodValue() {
		return transcodValue;
	}

	public void setTranscodValue(String transcodValue) {
		this.transcodValue = transcodValue;
	}
}
