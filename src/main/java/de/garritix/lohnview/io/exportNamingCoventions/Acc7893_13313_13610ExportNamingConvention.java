/*
 * Export naming rule for the same four document types. It adds a company abbreviation, taken from
 * the source path, to the personnel number. apply walks up from the source file to the directory
 * directly inside a folder named "Lohnpaket". It reads a leading number from that directory's name
 * and maps it to an abbreviation. It then builds the name and writes to the Original or Kopie
 * subfolder beside the target file. init and finish do nothing.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentData;
import de.garritix.lohnview.io.exportNamingCoventions.util.DocumentType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;

public class Acc7893_13313_13610ExportNamingConvention extends
		ExportNamingConvention {
	public Acc7893_13313_13610ExportNamingConvention() {
		super();
		name = "7893/13313/13610";
		configValueName = "ACC_7893";
		flatten = true;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		return documentType == DocumentType.LOHNSCHEIN
				|| documentType == DocumentType.KORREKTURLOHNSCHEIN
				|| documentType == DocumentType.SV_MELDUNG
				|| documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile,
            byte[] decryptedBytes) throws IOException {

		DocumentData documentData = parseDocumentData(sourceDocumentFile,
				decryptedBytes);

		// accNr stays null and the abbreviation stays empty if no "Lohnpaket" ancestor exists or
		// the directory name does not match.
		String accNr = null;
		String unternehmenKuerzel = "";

		// walk up to the directory that lies directly inside "Lohnpaket"
		File currentFile = new File(sourceDocumentFile.getAbsolutePath());
		boolean foundLohnpaketPath = false;
		// For ".../Lohnpaket/12345 Firma/sub/a.pdf", the loop climbs from a.pdf to sub and then to
		// "12345 Firma". It stops there because the parent of that directory is "Lohnpaket".
		// Without such an ancestor it climbs to the root, where getParentFile returns null.
		while (currentFile.getParentFile() != null) {
			if ("Lohnpaket".equals(currentFile.getParentFile().getName()))
				foundLohnpaketPath = true;
			else
				currentFile = currentFile.getParentFile();
			if (foundLohnpaketPath)
				break;
		}
		if (foundLohnpaketPath) {
			String accNrAndName = currentFile.getName();
			// split e.g. "12345 Blahfasel GmbH"
			Pattern pattern = Pattern.compile("([0-9]+) .+");
			// matches() needs the whole name to be digits, one space and at least one more
			// character. "12345 Firma" gives "12345", but "12345" alone or "Firma 12345" gives no
			// match.
			Matcher matcher = pattern.matcher(accNrAndName);
			if (matcher.matches()) {
				accNr = matcher.group(1);
			}
		}

		// Only these three numbers have an abbreviation. Any other number leaves it empty, so the
		// name then starts with the plain personnel number.
		if (accNr != null)
			switch (accNr){
			case "7893":
				unternehmenKuerzel = "MAC";
				break;
			case "13313":
				unternehmenKuerzel = "CIT";
				break;
			case "13610":
				unternehmenKuerzel = "CAP";
				break;
			}

		String fullPath = FilenameUtils.getFullPath(targetDocumentFile
				.getAbsolutePath());
		// The abbreviation is joined to the personnel number with no separator, so 4711 and MAC
		// give "4711MAC_".
		String fileName = documentData.getPersNr() + unternehmenKuerzel + "_"
				+ documentData.getVorname() + "_" + documentData.getName()
				+ "_";

		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		switch (documentData.getDocumentType()) {
		case KORREKTURLOHNSCHEIN:
			// The correction number defaults to "1" when it is null.
			fileName += "Korrektur-" + (documentData.getKorrekturNr()==null?"1":documentData.getKorrekturNr());
			break;
		case LOHNSCHEIN:
			fileName += "Lohnschein";
			break;
		case LOHNSTEUERBESCHEINIGUNG:
			fileName += "Lohnsteuerbescheinigung";
			break;
		case SV_MELDUNG:
			fileName += "SV-Meldung";
			break;
		}

		// Every name ends with "_", the billing date as dd.MM.yyyy, a dot and the target file's
		// extension.
		fileName += "_" + dateFormat.format(documentData.getAbrechnungsMonat())
				+ "."
				+ FilenameUtils.getExtension(targetDocumentFile.getName());

		File fileOriginal = new File(fullPath + "Original/" + fileName);
		File fileKopie = new File(fullPath + "Kopie/" + fileName);

		List<File> writtenFiles = new ArrayList<File>();

		// A kopie value of null or true writes to Kopie. Only Boolean.FALSE writes to Original.
		if (BooleanUtils.isFalse(documentData.getKopie())) {
			writtenFiles.add(fileOriginal);
			writeFile(sourceDocumentFile, fileOriginal, documentData,
					decryptedBytes);
		} else {
			writtenFiles.add(fileKopie);
			writeFile(sourceDocumentFile, fileKopie, documentData,
					decryptedBytes);

		}
		return writtenFiles;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}

}
