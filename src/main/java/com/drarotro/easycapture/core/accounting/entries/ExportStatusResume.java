package com.drarotro.easycapture.core.accounting.entries;

import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;

/**
 * Whether a document may be exported to accounting: the status of its DMS validation and whether
 * that status blocks the export.
 */
public class ExportStatusResume {

	private String idDocument;
	private TaskStatus exportStatus;
	private boolean block;

	public ExportStatusResume() {
	}

	public ExportStatusResume(String idDocument, TaskStatus exportStatus, boolean block) {
		this.idDocument = idDocument;
		this.exportStatus = exportStatus;
		this.block = block;
	}

	public String getIdDocument() {
		return idDocument;
	}

	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}

	public TaskStatus getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(TaskStatus exportStatus) {
		this.exportStatus = exportStatus;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}
}
