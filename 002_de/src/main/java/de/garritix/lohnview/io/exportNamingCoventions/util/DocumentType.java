/*
 * Classifies a file by its lower-cased name, returning the first constant whose name fragment the
 * name contains.
 */
package de.garritix.lohnview.io.exportNamingCoventions.util;

import java.io.File;

public enum DocumentType {
	
	/**
	 * Must stay ahead of LOHNSCHEIN: "korrekturlohnschein" contains "lohnschein", so a correction
	 * slip would otherwise be classified as LOHNSCHEIN.
	 */
	KORREKTURLOHNSCHEIN ("korrekturlohnschein"),
	LOHNSCHEIN ("lohnschein"),
	LOHNSTEUERBESCHEINIGUNG ("lohnsteuerbescheinigung"),
	SV_MELDUNG ("sv-meldung"),
	UNBEKANNT ("");
	
	private String filenamePart;

	private DocumentType(String filenamePart) {
		this.filenamePart = filenamePart;
	}
	
	public static DocumentType findDocumentType(File document) {
		String fileName = document.getName().toLowerCase();
		for (DocumentType documentType : DocumentType.values()) {
			if (fileName.contains(documentType.filenamePart))
				return documentType;
			
		}
		
		// Dokumententyp konnte nicht gefunden werden
		return DocumentType.UNBEKANNT;
		
	}

}
