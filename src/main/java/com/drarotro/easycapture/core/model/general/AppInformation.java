package com.drarotro.easycapture.core.model.general;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.StandardOutput;

/**
 * Settings of the application kept in the database: the default document type, the characters to
 * replace in outputs and the outputs to send documents to, by the step they follow.
 */
public class AppInformation {

	/** The steps after which documents are sent to outputs. */
	public enum OUTPUT {
		AFTER_VIDEOCODAGE,
		AFTER_ACCOUNTS_ENTRY
	}

	private String id;
	private String defaultDocumentType;
	private ForbiddenCharProcess forbiddenCharProcess = new ForbiddenCharProcess();
	private Map<OUTPUT, List<StandardOutput>> outputs = new EnumMap<>(OUTPUT.class);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefaultDocumentType() {
		return defaultDocumentType;
	}

	public void setDefaultDocumentType(String defaultDocumentType) {
		this.defaultDocumentType = defaultDocumentType;
	}

	public ForbiddenCharProcess getForbiddenCharProcess() {
		return forbiddenCharProcess;
	}

	public void setForbiddenCharProcess(ForbiddenCharProcess forbiddenCharProcess) {
		this.forbiddenCharProcess = forbiddenCharProcess;
	}

	public Map<OUTPUT, List<StandardOutput>> getOutputs() {
		return outputs;
	}

	public void setOutputs(Map<OUTPUT, List<StandardOutput>> outputs) {
		this.outputs = outputs;
	}

	/** A new list of the outputs used after that step (empty when there is none). */
	public List<StandardOutput> getStandardOutputFromUsage(OUTPUT usage) {
		List<StandardOutput> result = new ArrayList<>();
		if (outputs != null && outputs.get(usage) != null) {
			result.addAll(outputs.get(usage));
		}
		return result;
	}
}
