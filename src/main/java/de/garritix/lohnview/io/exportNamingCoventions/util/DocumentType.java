/*
 * Enum of document kinds, each tied to a lowercase filename prefix, with findDocumentType mapping
 * a file to a kind by the start of its name.
 */
package de.garritix.lohnview.io.exportNamingCoventions.util;

import java.io.File;

public enum DocumentType {
	KORREKTURLOHNSCHEIN("korrekturlohnschein"),
	LOHNSCHEIN("lohnschein"),
	LOHNSTEUERBESCHEINIGUNG("lohnsteuerbescheinigung"),
	SV_MELDUNG("sv-meldung"),
	UNBEKANNT("");
	
	private String filenamePart;
	
	private DocumentType(String filenamePart) {
		this.filenamePart = filenamePart;
	}
	
	/**
	 * Lowercases only the file name, not the path, and returns the first constant in declaration
	 * order whose prefix matches. Example: "Korrekturlohnschein_7.lde" becomes
	 * "korrekturlohnschein_7.lde" and gives KORREKTURLOHNSCHEIN.
	 */
	public static DocumentType findDocumentType(final File document) {
		final String fileName = document.getName().toLowerCase();
		for (final DocumentType documentType : DocumentType.values()) {
			if (fileName.startsWith(documentType.filenamePart)) {
				return documentType;
			}
		}
		return DocumentType.UNBEKANNT;
	}
}
