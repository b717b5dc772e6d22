/*
 * Builds underscore-separated file names from personnel number, first name, surname, a type label
 * and the full billing date, and files each document under Original or Kopie below the target
 * directory. shouldIncludeFile limits input to four document types. apply parses the document
 * data, skips documents without a billing month, assembles the name and writes the bytes once.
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

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.BooleanUtils;

public class PersonioExportNamingConvention extends ExportNamingConvention {

	public PersonioExportNamingConvention() {
		this.name = "Personio";
		this.configValueName = "PERSONIO";
		this.flatten = true;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile) {

		// Type detection uses only the source file, before any bytes are parsed.
		DocumentType type = DocumentType.findDocumentType(sourceFile);

		return (type == DocumentType.LOHNSCHEIN || type == DocumentType.KORREKTURLOHNSCHEIN
				|| type == DocumentType.SV_MELDUNG || type == DocumentType.LOHNSTEUERBESCHEINIGUNG);
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes)
			throws IOException {
		/**
		 * LOHNSCHEIN NamingConvention
		 * (Personalnummer_Vorname_Nachname_"Lohnschein"_Abrechnungsmonat)
		 * Bsp: 005_Max_Muster_Lohnschein_01.01.2019 KORREKTURLOHNSCHEIN
		 * NamingConvention
		 * (Personalnummer_Vorname_Nachname_"Korrektur-"KorrekturNr_Abrechnungsmonat)
		 * Bsp: 005_Max_Muster_Korrektur-2_01.02.2019 SV-Meldungen
		 * NamingConvention (Personalnummer_Vorname_Nachname_SV-Meldung_Abrechnungsmonat)
		 * Bsp: 005_Max_Muster_SV-Meldung_01.01.2019
		 * 
		 * Die Datei kommt je nach Kopie-Kennzeichen in den Ordner Original oder Kopie.
		 */

		DocumentData documentData = this.parseDocumentData(sourceDocumentFile, decryptedBytes);
		// The date suffix needs a billing month, so without one the file is reported on stderr and
		// an empty list is returned with nothing written.
		if (documentData.getAbrechnungsMonat() == null) {
			System.err.println("Kein Abrechnungsmonat: " + sourceDocumentFile.getAbsolutePath());
			return new ArrayList<File>();
		}
		String path = FilenameUtils.getFullPath(targetDocumentFile.getAbsolutePath());
		// This prefix is shared by all types; the type label and the date are appended below.
		String fileName = documentData.getPersNr() + "_" + documentData.getVorname() + "_" + documentData.getName()
				+ "_";
		switch (documentData.getDocumentType()) {
		case KORREKTURLOHNSCHEIN:
			// A null correction number becomes 0, giving for example '005_Max_Muster_Korrektur-0'.
			fileName += "Korrektur-"
					+ (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr());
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
		// Day, month and year are all kept; a billing month stored as 1 Feb 2019 gives
		// '_01.02.2019.pdf' for a PDF target.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		fileName += "_" + dateFormat.format(documentData.getAbrechnungsMonat()) + "."
				+ FilenameUtils.getExtension(targetDocumentFile.getName());

		File fileOriginal = new File(path + "Original/" + fileName);
		File fileKopie = new File(path + "Kopie/" + fileName);

		List<File> result = new ArrayList<File>();

		// Every type, tax certificates included, is written to exactly one folder; a null copy
		// flag is not Boolean.FALSE and so selects Kopie.
		if(BooleanUtils.isFalse(documentData.getKopie())) {
			result.add(fileOriginal);
			
			this.writeFile(sourceDocumentFile, fileOriginal, documentData, decryptedBytes);
		} else {
			result.add(fileKopie);
			
			this.writeFile(sourceDocumentFile, fileKopie, documentData, decryptedBytes);
		}

		return result;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}

}
