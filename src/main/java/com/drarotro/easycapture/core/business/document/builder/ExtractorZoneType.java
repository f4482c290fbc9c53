package com.drarotro.easycapture.core.business.document.builder;

/**
 * Which zone of an index extractor a zone setting applies to.
 */
public enum ExtractorZoneType {
	VALUE,
	MARKER
}
