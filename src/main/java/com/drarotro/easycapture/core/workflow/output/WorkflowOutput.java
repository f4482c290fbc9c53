package com.drarotro.easycapture.core.workflow.output;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.List;

/**
 * An output that documents are sent to.
 */
public interface WorkflowOutput {

	/** Sends one document; true when it was sent. */
	boolean apply(DocumentBean bean);

	/** Sends the documents; true when they were sent. */
	boolean apply(List<DocumentBean> beans);
}
