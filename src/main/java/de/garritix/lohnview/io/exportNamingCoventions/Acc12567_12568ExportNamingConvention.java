/*
 * Export naming rule for pay slips, correction pay slips, SV notices and wage-tax certificates.
 * shouldIncludeFile selects the files by document type. apply parses the document data and builds
 * a name from the billing date, the personnel number and a numeric type code. It then picks a free
 * name in the Original or Kopie subfolder beside the target file and writes the file through the
 * inherited writeFile. init and finish do nothing.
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

public class Acc12567_12568ExportNamingConvention extends
		ExportNamingConvention {
	public Acc12567_12568ExportNamingConvention() {
		super();
		name = "12567/12568";
		configValueName = "ACC_12567";
		flatten = true;
	}

	@Override
	public boolean shouldIncludeFile(File sourceFile){
		DocumentType documentType = DocumentType.findDocumentType(sourceFile);
		return documentType == DocumentType.LOHNSCHEIN
				|| documentType == DocumentType.KORREKTURLOHNSCHEIN
				|| documentType == DocumentType.SV_MELDUNG
				|| documentType == DocumentType.LOHNSTEUERBESCHEINIGUNG;
	}

	@Override
	public List<File> apply(File targetDocumentFile, File sourceDocumentFile,
                            byte[] decryptedBytes) throws IOException {

		List<File> writtenFiles = new ArrayList<File>();
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		DocumentData documentData = parseDocumentData(sourceDocumentFile,
				decryptedBytes);
		String fullPath = FilenameUtils.getFullPath(targetDocumentFile
				.getAbsolutePath());

		// The prefix is the billing month formatted as dd.MM.yyyy, followed by "_", the personnel
		// number and another "_".
		String fileNameStringFormat = dateFormat.format(documentData
				.getAbrechnungsMonat()) + "_" + documentData.getPersNr() + "_";

		File target;
		int kopierCounter = 0;
		boolean isKorrektur = false;

		// The type codes are 1 for a correction, 2 for an SV notice, 3 for a pay slip and 4 for a
		// certificate. The other types keep a %d that is later filled with the copy counter. A
		// correction gets its correction number (or "0" when it is null) and no %d, so
		// String.format leaves its name unchanged.
		switch (documentData.getDocumentType()) {
		case LOHNSCHEIN:
			fileNameStringFormat += "3_%d";
			break;
		case LOHNSTEUERBESCHEINIGUNG:
			fileNameStringFormat += "4_%d";
			break;
		case SV_MELDUNG:
			fileNameStringFormat += "2_%d";
			break;
		case KORREKTURLOHNSCHEIN:
			isKorrektur = true;
			fileNameStringFormat += "1_" + (documentData.getKorrekturNr() == null ? "0" : documentData.getKorrekturNr());
			break;

		}

		fileNameStringFormat += "." + FilenameUtils.getExtension(targetDocumentFile.getName());

		// count up until a free file name is found; corrections keep their fixed name
		do {
			// Example: with personnel number 4711 and a pay slip, if names ending in
			// "_4711_3_0.pdf" and "_4711_3_1.pdf" already exist, the third pass picks
			// "_4711_3_2.pdf".
			String fileName = String.format(fileNameStringFormat, kopierCounter++);
			// isFalse is true only for Boolean.FALSE, so a kopie value of null or true goes to the
			// Kopie folder.
			if (BooleanUtils.isFalse(documentData.getKopie())) {
				target = new File(fullPath + "Original/"
						+ fileName);
			} else {
				target = new File(fullPath + "Kopie/"
						+ fileName);
			}
		}while(target.exists() && !isKorrektur);

		writtenFiles.add(target);

		writeFile(sourceDocumentFile, target, documentData, decryptedBytes);
		return writtenFiles;
	}

	@Override
	public void init() {

	}

	@Override
	public void finish() {

	}
}
