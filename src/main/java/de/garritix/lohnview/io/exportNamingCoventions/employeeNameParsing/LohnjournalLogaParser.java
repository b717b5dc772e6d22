/*
 * Looks up employee first and last names by personnel number from the Loga Lohnjournal PDFs of a
 * payroll month. getEmployeeName derives the month folder and account number from a document's
 * path. On a cache miss, parse decrypts and reads every file in that month's Lohnjournal folder
 * and fills a static cache shared by all callers. Keys combine account number and personnel
 * number, so all months of one account share one key space.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LohnjournalLogaParser {

    private static final String LOHNJOURNAL_PATHNAME = "Lohnjournal";

    private static Logger log = Logger.getLogger(LohnjournalLogaParser.class);

    /**
     * Keys are "<zugangsNr>#<persNr>". Only this class touches the map, and entries are never
     * replaced or removed.
     */
    private static final Map<String, Name> cache = new HashMap<>();

    /**
     * Group 1 is the personnel number before the slash. Group 2 runs to the last ", " on the line.
     * Group 3 is non-digits up to the end of the line. "1234/5 Muster, Max" gives 1234,
     * "Muster", "Max".
     */
    private static final Pattern namePattern = Pattern.compile("(\\d+)\\/\\d+ (.+), ([^\\d\\r\\n]+)");

    public static Name getEmployeeName(String sourceFile, String persNr) throws LohnjournalNotFoundException {

        // The month folder is two levels above the document: for ".../12345
        // Mandant/Jahr/Monat/Typ/doc.pdf" it is ".../Monat".
        String zugangsNr = getZugangsNrFromPath(new File(sourceFile).getParentFile().getParent());
        String key = zugangsNr + "#" + persNr;
        if (!cache.containsKey(key)) {
            parse(new File(sourceFile).getParentFile().getParent());
        }

        // Returns null if no Lohnjournal line held this personnel number, and every such miss
        // triggers a full reparse on the next call.
        return cache.get(key);
    }

    /**
     * Synchronized so concurrent misses parse one at a time. Reparsing a month already read adds
     * nothing, because existing keys are kept.
     */
    private synchronized static void parse(String monthPath) throws LohnjournalNotFoundException {
        LDSecureManager secureManager = SecureManager.getInstance();

        String zugangsNr = getZugangsNrFromPath(monthPath);
        String lohnjournal_FileName = FilenameUtils.concat(monthPath, LOHNJOURNAL_PATHNAME);
        File lohnJourPathFile = new File(lohnjournal_FileName);
        // Without a Lohnjournal folder the lookup fails with this exception instead of returning
        // null.
        if (!lohnJourPathFile.exists()) {
            throw new LohnjournalNotFoundException("Kein Loga Lohnjournal gefunden");
        }
        for (File lohnjournalFile : lohnJourPathFile.listFiles()) {
            byte[] bytes;
            try {
                bytes = FileUtils.readFileToByteArray(lohnjournalFile);
                // The journal files are stored encrypted and must be decrypted before PDF text
                // extraction.
                bytes = secureManager.decrypt(bytes);
                String extraxtedPdfText = PDFReader.extraxtPdfText(bytes);
                Matcher nameMatcher = namePattern.matcher(extraxtedPdfText);
                while (nameMatcher.find()) {
                    String persNr = nameMatcher.group(1);
                    String nName = nameMatcher.group(2).trim();
                    String vName = nameMatcher.group(3).trim();
                    nName = nName.replaceAll("[\r\n]", "");
                    vName = vName.replaceAll("[\r\n]", "");
                    String s = zugangsNr + "#" + persNr;
                    // The first match wins, both across lines and across files in listing order.
                    if (!cache.containsKey(s)) {
                        cache.put(s, new Name(vName, nName));
                    }
                }
            } catch (IOException e) {
                // A file that cannot be read, decrypted or parsed is logged and skipped, and names
                // from the other files are still cached.
                log.error("Error in BeitragsabrechnungParser: ", e);
            } catch (IllegalStateException e) {
                log.error("Error in BeitragsabrechnungParser: ", e);
            } catch (IllegalBlockSizeException e) {
                log.error("Error in BeitragsabrechnungParser: ", e);
            } catch (BadPaddingException e) {
                log.error("Error in BeitragsabrechnungParser: ", e);
            } catch (KeyException e) {
                log.error("Error in BeitragsabrechnungParser: ", e);
            }
        }
    }

    protected static String getZugangsNrFromPath(String monthPath) {
        // The account folder is two levels above the month folder, and its name up to the first
        // space is the account number, so ".../12345 Mandant/Jahr/Monat" gives "12345".
        String fullPathToAccount = FilenameUtils.getFullPathNoEndSeparator(new File(monthPath).getParent());
        fullPathToAccount = FilenameUtils.separatorsToUnix(fullPathToAccount);
        return StringUtils.substringAfterLast(fullPathToAccount, "/").split(" ")[0];
    }

}
