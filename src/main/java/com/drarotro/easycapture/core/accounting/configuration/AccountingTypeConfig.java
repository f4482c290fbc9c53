package com.drarotro.easycapture.core.accounting.configuration;

/**
 * Accounting settings of one document type: whether its accounting export waits for a DMS
 * validation task or workflow, and whether a missing validation blocks the export.
 */
public class AccountingTypeConfig {

	public enum CheckingType {
		/** A document not validated in the DMS cannot be exported. */
		LOCK,
		/** A document not validated in the DMS is only reported. */
		WARNING
	}

	private String idDocumentType;
	private boolean lockAccountingExport;
	private CheckingType checkingType;
	private String idWorkflowTask;

	public String getIdDocumentType() {
		return idDocumentType;
	}

	public void setIdDocumentType(String idDocumentType) {
		this.idDocumentType = idDocumentType;
	}

	public boolean getLockAccountingExport() {
		return lockAccountingExport;
	}

	public void setLockAccountingExport(boolean lockAccountingExport) {
		this.lockAccountingExport = lockAccountingExport;
	}

	public CheckingType getCheckingType() {
		return checkingType;
	}

	public void setCheckingType(CheckingType checkingType) {
		this.checkingType = checkingType;
	}

	public String getIdWorkflowTask() {
		return idWorkflowTask;
	}

	public void setIdWorkflowTask(String idWorkflowTask) {
		this.idWorkflowTask = idWorkflowTask;
	}
}
