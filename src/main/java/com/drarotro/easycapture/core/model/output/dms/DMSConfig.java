package com.drarotro.easycapture.core.model.output.dms;

import java.util.ArrayList;
import java.util.List;

import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;

/**
 * The DMS configuration: the bindings of DMS types to document types, whether documents can be
 * validated towards the DMS, and whether the DMS input folders are scanned automatically.
 */
public class DMSConfig {

	private String id;
	private boolean canValidate;
	private boolean autoScan;
	private List<DMSTypeBind> dmsTypes = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isCanValidate() {
		return canValidate;
	}

	public void setCanValidate(boolean canValidate) {
		this.canValidate = canValidate;
	}

	public boolean getAutoScan() {
		return autoScan;
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	public List<DMSTypeBind> getDmsTypes() {
		return dmsTypes;
	}

	public void setDmsTypes(List<DMSTypeBind> dmsTypes) {
		this.dmsTypes = dmsTypes;
	}

	public void addDmsType(DMSTypeBind dmsType) {
		dmsTypes.add(dmsType);
	}

	/**
	 * @param docType id of a document type
	 * @return the first binding of that document type, or null
	 */
	public DMSTypeBind getDmsTypeByType(String docType) {
		for (DMSTypeBind bind : dmsTypes) {
			if (docType != null && docType.equals(bind.getDocType())) {
				return bind;
			}
		}
		return null;
	}
}
