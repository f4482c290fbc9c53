package com.drarotro.easycapture.core.model.bean;

/**
 * The stage of a document in the capture workflow.
 */
public enum DocumentState {
	/** Its document type (template) is found. */
	DOCUMENT_TYPE_DONE,
	/** Interpreted, waiting for validation. */
	WORKFLOW_DONE,
	/** Being interpreted again. */
	REINTERPRETATION,
	/** Being sent to its outputs. */
	SEND_IN_PROGRESS,
	/** Validated. */
	VIDEOCODAGE_DONE,
	/** Its account entries are made. */
	ENTRY_DONE,
	/** Its analytical breakdown is made. */
	ANALYTICAL_BREAKDOWN_DONE,
	/** Done: nothing more to do. */
	DOCUMENT_FINAL
}
