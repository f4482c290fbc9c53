package com.drarotro.easycapture.core.model.bean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stored file (a source file or a page image) with its content; each getContent() call gives a
 * new stream on the content.
 */
public class DocumentFile {

	private final String id;
	private final String filename;
	private final String contentType;
	private byte[] content;

	public DocumentFile(String id, String filename, String contentType, byte[] content) {
		this.id = id;
		this.filename = filename;
		this.contentType = contentType;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getFilename() {
		return filename;
	}

	public String getContentType() {
		return contentType;
	}

	public long getFileSize() {
		return content == null ? 0 : content.length;
	}

	public InputStream getContent() throws IOException {
		return content == null ? null : new ByteArrayInputStream(content);
	}

	/** Replaces the content with what the stream holds (the stream is read to its end). */
	public void setContent(InputStream content) throws IOException {
		this.content = content.readAllBytes();
	}
}
