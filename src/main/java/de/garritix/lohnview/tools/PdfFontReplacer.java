/*
 * Rewrites the font dictionaries of a PDF held in memory and returns the new bytes.
 * replaceAllFonts opens the document for reading and writing at once. If the static Roboto
 * BaseFont has not been cached yet, it first searches for one. It then hands every dictionary
 * object to replaceTrueTypeFont, which picks a replacement from the lowercased BaseFont name.
 * LiberationSans fonts, and unmatched fonts when the replace_all_fonts setting is "true", go
 * through replaceWithHelvetica. The search pass must come before the replacement pass, so pbuufu
 * fonts can point at the cached Roboto object.
 */
package de.garritix.lohnview.tools;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;

import de.garritix.lohnview.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class PdfFontReplacer {

    private static final Logger log = Logger.getLogger(PdfFontReplacer.class);

    /**
     * Shared across all calls and documents. The first document containing an "rrnrgl+roboto"
     * BaseFont fills it, and later documents reuse it without searching.
     */
    private static PdfObject savedRobotoFont = null;

    public static byte[] replaceAllFonts(byte[] pdfBytes) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try (PdfDocument pdfDoc = new PdfDocument(new PdfReader(new ByteArrayInputStream(pdfBytes)),
                new PdfWriter(bos))) {

            if (savedRobotoFont == null) {
                for (int i = 0; i < pdfDoc.getNumberOfPdfObjects(); i++) {

                    final PdfObject obj = pdfDoc.getPdfObject(i);

                    if (obj != null && obj.isDictionary()) {
                        final PdfDictionary dict = (PdfDictionary) obj;
                        if (PdfName.Font.equals(dict.getAsName(PdfName.Type))) {
                            final PdfObject font = dict.get(PdfName.BaseFont);
                            if (font != null) {
                                // The name is lowercased, so matching ignores case; a BaseFont of
                                // RRNRGL+Roboto-Regular matches.
                                final String fontname = font.toString().toLowerCase();
                                if (fontname.contains("rrnrgl+roboto")) {
                                    savedRobotoFont = font;
                                    // Only the first match, in object-number order, is kept.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The null check skips object numbers that have no object behind them.
            for (int i = 0; i < pdfDoc.getNumberOfPdfObjects(); i++) {

                final PdfObject obj = pdfDoc.getPdfObject(i);

                if (obj != null && obj.isDictionary()) {
                    replaceTrueTypeFont((PdfDictionary) obj);
                }
            }
        }
        // The written bytes are only complete once the PdfDocument has been closed by the try
        // block, so the buffer is read after it.
        return bos.toByteArray();
    }

    /**
     * Dictionaries that are not of type Font are left unchanged.
     */
    private static void replaceTrueTypeFont(PdfDictionary dict) {
        if (!PdfName.Font.equals(dict.getAsName(PdfName.Type))) {
            return;
        }

        PdfName standard = new PdfName("Helvetica");
        PdfName italic = new PdfName("Helvetica-Italic");
        PdfName bold = new PdfName("Helvetica-Bold");

        PdfName robotoItalic = new PdfName("Roboto-Italic");
        PdfName robotoBold = new PdfName("Roboto-Bold");

        final PdfObject font = dict.get(PdfName.BaseFont);

        if (font != null) {

            String fontname = font.toString().toLowerCase();
            if (fontname.contains("liberationsans")) {
                replaceWithHelvetica(dict, standard, italic, bold, font);
            }

            else if (fontname.contains("pbuufu+roboto") && savedRobotoFont != null) {
                // This and the next two branches clear the whole dictionary, so only the BaseFont
                // entry remains afterwards.
                dict.clear();
                // When nothing is cached, a pbuufu font falls through to the later checks and can
                // still become Helvetica through the setting.
                dict.put(PdfName.BaseFont, savedRobotoFont);
            } else if (fontname.contains("glohwn+roboto")) {
                dict.clear();
                // Unlike the Helvetica path, these branches set only a bare font name, with no
                // Subtype or Encoding.
                dict.put(PdfName.BaseFont, robotoBold);
            } else if (fontname.contains("ppiawg+roboto")) {
                dict.clear();
                dict.put(PdfName.BaseFont, robotoItalic);
            } else if (Settings.getInstance().getProperty("replace_all_fonts").equals("true")) {
                // Only fonts matched by no earlier branch reach this, and only when the setting is
                // exactly "true".
                replaceWithHelvetica(dict, standard, italic, bold, font);
            }
        }
    }

    /**
     * For example, a BaseFont LiberationSans-Bold yields Helvetica-Bold with Subtype TrueType.
     */
    protected static void replaceWithHelvetica(PdfDictionary dict, PdfName standard, PdfName italic, PdfName bold,
            final PdfObject font) {
        PdfDictionary helveticaFontDict = new PdfDictionary();
        // Italic is tested before bold, so a bold italic font gets the italic name.
        if (font.toString().toLowerCase().contains("italic")) {
            helveticaFontDict.put(PdfName.BaseFont, italic);
        } else if (font.toString().toLowerCase().contains("bold")) {
            helveticaFontDict.put(PdfName.BaseFont, bold);
        } else {
            helveticaFontDict.put(PdfName.BaseFont, standard);
        }
        helveticaFontDict.put(PdfName.Subtype, PdfName.TrueType);
        // Encoding must be read before dict.clear(), because it is the only original entry carried
        // over.
        helveticaFontDict.put(PdfName.Encoding, dict.get(PdfName.Encoding));

        dict.clear();
        // The dictionary is edited in place and keeps its object number, so every resource entry
        // that refers to it sees the replacement.
        dict.putAll(helveticaFontDict);
    }

}
