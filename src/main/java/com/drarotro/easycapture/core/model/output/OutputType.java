/*
 * The two kinds of output, FOLDER and DMS, that StandardOutput uses to tag an output.
 */
package com.drarotro.easycapture.core.model.output;

public enum OutputType {
	FOLDER,
	DMS
}
