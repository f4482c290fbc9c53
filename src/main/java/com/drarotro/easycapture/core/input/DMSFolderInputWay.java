package com.drarotro.easycapture.core.input;

import com.drarotro.easycapture.core.model.output.dms.DMSFolder;

/**
 * A DMS folder whose documents a buyer captures.
 */
public class DMSFolderInputWay {

	private DMSFolder dmsFolder;

	public DMSFolderInputWay() {
	}

	public DMSFolder getDmsFolder() {
		return dmsFolder;
	}

	public void setDmsFolder(DMSFolder dmsFolder) {
		this.dmsFolder = dmsFolder;
	}
}
