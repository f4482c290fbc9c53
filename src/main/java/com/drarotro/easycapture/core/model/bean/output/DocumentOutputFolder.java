/*
 * A folder output that adds nothing to DocumentOutput; Jackson writes its type as
 * "DocumentOutputFolder".
 */
package com.drarotro.easycapture.core.model.bean.output;

public class DocumentOutputFolder extends DocumentOutput {

	public DocumentOutputFolder() {
	}

	public DocumentOutputFolder(STATE state) {
		super(state);
	}
}
