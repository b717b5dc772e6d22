/*
 * Same lookup as the Loga variant but for Sage Lohnjournal PDFs, which are read line by line
 * instead of by one regex over the whole text. getEmployeeName computes the account number from
 * the document path. On a cache miss, parse decrypts every file in the month's Lohnjournal folder
 * and caches each personnel number's name under "<zugangsNr>#<persNr>" in a static map.
 */
package de.garritix.lohnview.io.exportNamingCoventions.employeeNameParsing;

import de.garritix.lohnview.io.exportNamingCoventions.exceptions.LohnjournalNotFoundException;
import de.garritix.lohnview.io.exportNamingCoventions.util.LohnjournalParser.Name;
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

// Lohnjournal lines look like: <persNr> <Nachname>, <Vorname>
public class LohnjournalSageParser {

    private static final String LOHNJOURNAL_PATHNAME = "Lohnjournal";

    private static Logger log = Logger.getLogger(LohnjournalSageParser.class);

    /**
     * Shared by all callers, and entries are never overwritten, so the first line seen for a key
     * wins.
     */
    private static final Map<String, Name> cache = new HashMap<>();

    public static Name getEmployeeName(String sourceFile, String persNr) throws LohnjournalNotFoundException {

        // Two levels up from the document is the month folder, which holds the Lohnjournal folder.
        String zugangsNr = getZugangsNrFromPath(new File(sourceFile).getParentFile().getParent());
        String key = zugangsNr + "#" + persNr;
        if (!cache.containsKey(key)) {
            parse(new File(sourceFile).getParentFile().getParent());
        }

        // Null when the personnel number never appeared, and each such call reparses the whole
        // folder.
        return cache.get(key);
    }

    /**
     * Synchronized so concurrent cache misses parse one at a time.
     */
    private synchronized static void parse(String monthPath) throws LohnjournalNotFoundException {
        LDSecureManager secureManager = SecureManager.getInstance();

        String zugangsNr = getZugangsNrFromPath(monthPath);
        String lohnjournalFileName = FilenameUtils.concat(monthPath, LOHNJOURNAL_PATHNAME);
        File lohnjournalPathFile = new File(lohnjournalFileName);

        if (!lohnjournalPathFile.exists()) {
            throw new LohnjournalNotFoundException("Kein Sage Lohnjournal gefunden.");
        }

        for (File lohnjournalFile : lohnjournalPathFile.listFiles()) {
            byte[] bytes;
            try {
                bytes = FileUtils.readFileToByteArray(lohnjournalFile);

                bytes = secureManager.decrypt(bytes);
                String extraxtedPdfText = PDFReader.extraxtPdfText(bytes);

                // parse names
                for (String line : extraxtedPdfText.split("\\r?\\n")) {
                    // The line must start with digits and a space and contain ", " later on, as in
                    // "1234 Muster, Max".
                    if (line.matches("^\\d+ .+, .+")) {
                        String persNr = StringUtils.substringBefore(line, " ");
                        // The text after the first space is split on ", ": index 0 is the last
                        // name and index 1 the first name, so "Muster, Max" gives Name("Max",
                        // "Muster"). Any third part is dropped.
                        String[] nameSplit = StringUtils.substringAfter(line, " ").split(", ");
                        String key = zugangsNr + "#" + persNr;
                        if (!cache.containsKey(key)) {
                            cache.put(key, new Name(nameSplit[1], nameSplit[0]));
                        }
                    }
                }
            } catch (IOException e) {
                // A failing file is logged and skipped, and the loop goes on with the remaining
                // files.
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
    }

    protected static String getZugangsNrFromPath(String monthPath) {
        // Same derivation as in the Loga parser: ".../12345 Mandant/Jahr/Monat" gives "12345".
        String fullPathToAccount = FilenameUtils.getFullPathNoEndSeparator(new File(monthPath).getParent());
        fullPathToAccount = FilenameUtils.separatorsToUnix(fullPathToAccount);
        return StringUtils.substringAfterLast(fullPathToAccount, "/").split(" ")[0];
    }

}
