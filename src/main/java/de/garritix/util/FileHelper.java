/*
 * Reads a whole file into a byte array, or writes a byte array out as a file, through
 * java.nio.file.Files.
 */
package de.garritix.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Liest und schreibt ganze Dateien als Byte-Array.
 */
public class FileHelper {

	public static byte[] getBytes(File file) throws IOException {
		// Directories and missing paths are refused up front, with the absolute path as the
		// exception message.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		return Files.readAllBytes(file.toPath());
	}

	public static void createFile(File file, byte[] bytes) throws IOException {
		// Without options, Files.write creates the file or truncates an existing one before
		// writing.
		Files.write(file.toPath(), bytes);
	}
}
