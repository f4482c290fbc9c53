/*
 * The abstract state of one document output, tagged for Jackson. The "type" property holds
 * DocumentOutputFolder or DocumentOutputDMS and picks the subclass when the JSON is read back.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The state of one output (folder or DMS) of a document.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = DocumentOutputFolder.class, name = "DocumentOutputFolder"),
		@JsonSubTypes.Type(value = DocumentOutputDMS.class, name = "DocumentOutputDMS")
})
public abstract class DocumentOutput {

	public enum OUTPUT_TYPE {
		FOLDER,
		DMS
	}

	public enum STATE {
		WAITING,
		SENT,
		FAILED
	}

	// The no-argument constructor leaves this null so Jackson can create the object first and then
	// fill it.
	private STATE state;

	protected DocumentOutput() {
	}

	protected DocumentOutput(STATE state) {
		this.state = state;
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}
}
