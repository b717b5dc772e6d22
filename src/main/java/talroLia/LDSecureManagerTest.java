/*
 * Recursively encrypts a directory tree with a supplied LDSecureManager and writes each result
 * into a mirrored tree under an output path, renaming each file to the .lde extension.
 * encryptAndWriteFiles recurses into itself for each subdirectory and calls changeExtension for
 * each file.
 */
package talroLia;

import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LDSecureManagerTest {

	public static void main(String[] args) throws Exception {
	}

	/**
	 * Verschlüsselt alle Dateien und Unterordner eines angegebenen
	 * Eingabeverzeichnis. <br />
	 * Es wird eine Dateihierarchie unterhalb des Ausgabeverzeichnisses
	 * erstellt, die der Dateistruktur des Eingabeverzeichnis entspricht.
	 */
	public static void encryptAndWriteFiles(String inputPath, String outputPath, LDSecureManager secureManager) throws Exception {
		File inputDirectory = new File(inputPath);
		File[] files = inputDirectory.listFiles();
		// listFiles returns null when the path is not a readable directory. The method then prints
		// a message and returns, and inside the recursion this skips only that subtree.
		if (files == null) {
			System.err.println("Invalid input directory path.");
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				// Erstelle relativen Pfad und berechne kompletten Ausgabepfad
				String relativePath = inputDirectory.toPath().relativize(file.toPath()).toString();
				File outputFile = new File(outputPath, relativePath);
				try {
					byte[] inputBytes = Files.readAllBytes(file.toPath());
					byte[] encryptedBytes = secureManager.encrypt(inputBytes);
					// Creates the output folder just before the first write into it. A folder that
					// holds no files therefore gets no output folder.
					outputFile.getParentFile().mkdirs(); // Pfad erzeugen
					// For example, /out/docs/report.txt becomes /out/docs/report.lde.
					String outputFilePath = changeExtension(outputFile.getAbsolutePath(), ".lde");
					Files.write(Paths.get(outputFilePath), encryptedBytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (file.isDirectory()) {
				String newInputPath = Paths.get(inputPath, file.getName()).toString();
				String newOutputPath = Paths.get(outputPath, file.getName()).toString();
				encryptAndWriteFiles(newInputPath, newOutputPath, secureManager);
			}
		}
	}

	/**
	 * Replaces everything from the last dot onward with newExtension, which must include its own
	 * dot: a.txt with ".lde" gives a.lde. A name with no dot gets the extension appended, so
	 * readme gives readme.lde.
	 */
	public static String changeExtension(String fileName, String newExtension) {
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex != -1) {
			return fileName.substring(0, dotIndex) + newExtension;
		} else {
			return fileName + newExtension;
		}
	}

}
