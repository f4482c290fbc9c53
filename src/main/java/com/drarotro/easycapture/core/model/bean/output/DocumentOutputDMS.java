package com.drarotro.easycapture.core.model.bean.output;

/**
 * A DMS output: the id of the document in the DMS and of its current DMS task.
 */
public class DocumentOutputDMS extends DocumentOutput {

	private String idDMSDocument;
	private String idTask;

	public DocumentOutputDMS() {
	}

	public DocumentOutputDMS(STATE state, String idDMSDocument, String idTask) {
		super(state);
		this.idDMSDocument = idDMSDocument;
		this.idTask = idTask;
	}

	public String getIdDMSDocument() {
		return idDMSDocument;
	}

	public void setIdDMSDocument(String idDMSDocument) {
		this.idDMSDocument = idDMSDocument;
	}

	public String getIdTask() {
		return idTask;
	}

	public void setIdTask(String idTask) {
		this.idTask = idTask;
	}
}
