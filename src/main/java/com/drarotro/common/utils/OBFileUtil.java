package com.drarotro.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class OBFileUtil {

	private OBFileUtil() {
	}

	/**
	 * Creates a new empty file in the system temporary folder, its name starting with the given name
	 * and ending with the extension (a leading dot is added when missing).
	 */
	public static File createFileInTempFolder(String name, String extension) throws IOException {
		String suffix = extension == null || extension.isEmpty() || extension.startsWith(".") ? extension : "." + extension;
		return Files.createTempFile(name, suffix).toFile();
	}

	/**
	 * Writes the content to the file at the given path, replacing it; the stream is closed.
	 */
	public static void writeFile(InputStream content, String path) throws IOException {
		try (InputStream in = content) {
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
