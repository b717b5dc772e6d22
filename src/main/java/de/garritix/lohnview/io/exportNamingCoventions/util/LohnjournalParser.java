/*
 * Finds an employee's first and last name by Zugangsnummer and personnel number, using a static
 * cache filled from the encrypted journal files of a month directory. getEmployeeName takes the
 * directory two levels above the given file as the month directory and calls parse only when the
 * key is not cached yet. parse decrypts each file in the month's Lohnjournal folder, extracts its
 * PDF text and caches a Name per matching line.
 */
package de.garritix.lohnview.io.exportNamingCoventions.util;

import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.PDFReader;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Diese Klasse durchsucht das Lohnjournal (.lde)
 * nach Informationen zum Vor und Nachnamen und
 * liefert diese zuruek.
 */
public class LohnjournalParser {

	private static final String LOHNJOURNAL_PATHNAME = "Lohnjournal";
	
	private static Logger log = Logger.getLogger(LohnjournalParser.class);
	
	/**
	 * Shared by all callers and never cleared; the key is zugangsNr + "#" + persNr, e.g.
	 * "123456#12".
	 */
	private static final Map<String, Name> cache = new HashMap<>();
	
	public static Name getEmployeeName(String sourceFile, String persNr) {
		String zugangsNr = getZugangsNrFromPath(new File(sourceFile).getParentFile().getParent());
		
		String key = new StringBuilder()
			.append(zugangsNr)
			.append("#")
			.append(persNr)
			.toString();
		
		if (!cache.containsKey(key))
			parse(new File(sourceFile).getParentFile().getParent());
		
		// Null when parsing found no journal line for this key; such a key starts a full parse
		// again on every later call.
		return cache.get(key);
	}

	private synchronized static void parse(String monthPath) {
		LDSecureManager secureManager = SecureManager.getInstance();
		String zugangsNr = getZugangsNrFromPath(monthPath);
		String lohnjournalFileName = FilenameUtils.concat(monthPath, LOHNJOURNAL_PATHNAME);
		
		File lohnjournalPathFile = new File(lohnjournalFileName);
		for (File lohnjournalFile : lohnjournalPathFile.listFiles())
			try {
				byte[] bytes = FileUtils.readFileToByteArray(lohnjournalFile);
				bytes = secureManager.decrypt(bytes);
				
				String extraxtedPdfText = PDFReader.extraxtPdfText(bytes);
				for (String line : extraxtedPdfText.split("\\r?\\n")) {
					// Accepts lines like "12 Surname, Given": the digits become persNr, and the
					// rest split at ", " gives {"Surname", "Given"}, so the Name gets vorname
					// "Given" and name "Surname".
					if (line.matches("^\\d+ .+, .+")) {
						
						String persNr = StringUtils.substringBefore(line, " ");
						String[] nameSplit = StringUtils.substringAfter(line, " ").split(", ");
						
						String key = new StringBuilder()
							.append(zugangsNr)
							.append("#")
							.append(persNr)
							.toString();
						
						// The first line seen for a key wins, across all journal files and earlier
						// parses; later duplicates are ignored.
						if (!cache.containsKey(key))
							cache.put(key, new Name(nameSplit[1], nameSplit[0]));
						
					} //End if
				} //End for
				
			} catch (IOException e) {
				// A failure is logged and parsing goes on with the next journal file.
				log.error("Error in LohnjournalParser: ", e);
			} catch (IllegalStateException e) {
				log.error("Error in LohnjournalParser: ", e);
			} catch (IllegalBlockSizeException e) {
				log.error("Error in LohnjournalParser: ", e);
			} catch (BadPaddingException e) {
				log.error("Error in LohnjournalParser: ", e);
			} catch (KeyException e) {
				log.error("Error in LohnjournalParser: ", e);
			}
		
	}

	/**
	 * Methode, die aus dem Dateinamen eines Lohnpaketes mit Monatsverzeichnis
	 * die Zugangsnummer extrahiert.
	 * z.B. "S:/Lohnpaket/123456 Kunde/Lohnpaket/201501/123456_201501.lde" -> "123456"
	 * @param monthPath Monatsverzeichnis "S:/Lohnpaket/123456 Kunde/Lohnpaket/201501"
	 * @return Zugangsnummer
	 */
	protected static String getZugangsNrFromPath(String monthPath){
		// Goes two levels up from the month directory, e.g. ".../123456 Kunde/Lohnpaket/201501" to
		// ".../123456 Kunde", then keeps the last folder name up to its first space.
		String fullPathToAccount = FilenameUtils.getFullPathNoEndSeparator(new File(monthPath).getParent());
		
		// Betriebssytemunabhaengig die Trenner auf '/' stellen
		fullPathToAccount = FilenameUtils.separatorsToUnix(fullPathToAccount);
		
		// Suche den Unterordner mit der Zugangsnummer.
		String accountFolder = StringUtils.substringAfterLast(fullPathToAccount, "/");
		// Zugangsnummer bdfinden.
		return accountFolder.split(" ")[0];
	}
	
	public static class Name {
		private final String vorname;
		private final String name;
		
		public Name(String vorname, String name) {
			this.vorname = vorname;
			this.name = name;
		}

		public String getVorname() {
			return vorname;
		}

		public String getName() {
			return name;
		}
	}

}
