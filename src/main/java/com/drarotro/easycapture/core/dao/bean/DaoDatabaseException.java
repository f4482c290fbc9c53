/*
 * Unchecked, so callers need not declare it; the second constructor keeps the underlying cause.
 */
package com.drarotro.easycapture.core.dao.bean;

/**
 * A database operation failed.
 */
public class DaoDatabaseException extends RuntimeException {

	public DaoDatabaseException(String message) {
		super(message);
	}

	public DaoDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
