package com.drarotro.easycapture.core.model.output.dms.workflow;

/**
 * A task of a DMS workflow on a DMS document.
 */
public class DMSTask {

	private String idTask;
	private String idDMSDocument;

	public String getIdTask() {
		return idTask;
	}

	public void setIdTask(String idTask) {
		this.idTask = idTask;
	}

	public String getIdDMSDocument() {
		return idDMSDocument;
	}

	public void setIdDMSDocument(String idDMSDocument) {
		this.idDMSDocument = idDMSDocument;
	}
}
