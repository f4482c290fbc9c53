package com.drarotro.easycapture.core.template;

/**
 * What a customized template was made for.
 */
public enum CustomType {
	BUYER, THIRDPART
}
