package com.drarotro.easycapture.core.model.output.dms.workflow;

/**
 * State of a DMS task, or of a document's validation in the DMS.
 */
public enum TaskStatus {
	NotProcessed,
	Waiting,
	Validated,
	Refused
}
