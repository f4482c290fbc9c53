package com.drarotro.easycapture.core.model.connectors.output;

/**
 * The folder output connector: whether documents are exported in batches (scheduled export),
 * the batch size and which waiting documents are gathered with a document.
 */
public class WindowsFolder {

	public enum GatherOption {
		/** Waiting documents of the same buyer. */
		BUYER,
		/** Waiting documents of the same third part. */
		THIRDPART,
		/** Waiting documents of the same document type. */
		DOCUMENT_TYPE,
		/** All waiting documents. */
		ALL
	}

	private String id;
	private boolean scheduledExport;
	private int nbScheduledDocuments;
	private GatherOption gatherOption;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getScheduledExport() {
		return scheduledExport;
	}

	public void setScheduledExport(boolean scheduledExport) {
		this.scheduledExport = scheduledExport;
	}

	public int getNbScheduledDocuments() {
		return nbScheduledDocuments;
	}

	public void setNbScheduledDocuments(int nbScheduledDocuments) {
		this.nbScheduledDocuments = nbScheduledDocuments;
	}

	public GatherOption getGatherOption() {
		return gatherOption;
	}

	public void setGatherOption(GatherOption gatherOption) {
		this.gatherOption = gatherOption;
	}
}
