/*
 * Rewrites font dictionaries in a PDF given as bytes. When the replace_all_fonts setting is
 * "true", the whole job goes to the Helvetica swap in PdfFontReplacer. Otherwise replaceAllFonts
 * loads the document and caches one Roboto BaseFont name in a static field. It then passes each
 * font dictionary to replaceTrueTypeFont, which sends LiberationSans fonts on to
 * replaceWithHelvetica.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;

public class FontReplacer {

	private static final Logger log = Logger.getLogger(FontReplacer.class);
	
	/**
	 * Holds the BaseFont of the first "rrnrgl+roboto" font seen. It stays null until a document
	 * containing one is processed, and once set it is reused for every later document.
	 */
	private static COSBase savedRobotoFont = null;

	/**
	 * Returns new bytes only when at least one dictionary changed. If nothing changed, or loading,
	 * rewriting or saving fails, the input array itself is returned.
	 */
	public static byte[] replaceAllFonts(byte[] pdfBytes) throws IOException {
		if ("true".equals(Settings.getInstance().getProperty("replace_all_fonts"))) {
			return PdfFontReplacer.replaceAllFontsWithHelvetica(pdfBytes);
		} else {
			try (PDDocument doc = Loader.loadPDF(pdfBytes)) {
				List<COSObject> fontObjects = doc.getDocument().getObjectsByType(COSName.FONT);
				
				// 1. Den korrekten Roboto-Werte-String (COSName) aus der Datei puffern
				if (savedRobotoFont == null) {
					for (COSObject obj : fontObjects) {
						COSBase base = obj.getObject();
						if (!(base instanceof COSDictionary)) continue;
						
						COSDictionary dict = (COSDictionary) base;
						String bf = dict.getNameAsString(COSName.BASE_FONT);
						if (bf != null && bf.toLowerCase(java.util.Locale.ROOT).contains("rrnrgl+roboto")) {
							savedRobotoFont = dict.getItem(COSName.BASE_FONT);
							break;
						}
					}
				}

				boolean anyChange = false;

				for (COSObject obj : fontObjects) {
					COSBase base = obj.getObject();
					if (!(base instanceof COSDictionary)) continue;
					
					COSDictionary dict = (COSDictionary) base;
					
					if (replaceTrueTypeFont(dict)) {
						anyChange = true;
					}
				}

				// Skipping the save leaves the original bytes untouched when no font matched.
				if (!anyChange) {
					return pdfBytes;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				doc.save(bos); // Dokument speichern und zurückgeben
				return bos.toByteArray();
			} catch (Throwable t) {
				log.warn("Font-Ersetzung fehlgeschlagen; Original-PDF wird unveraendert verwendet. " + t);
				return pdfBytes;
			}
		}
	}

	/**
	 * Returns true only if the dictionary was altered. Dictionaries whose Type is not Font, or
	 * that lack a name-valued BaseFont, are left as they are.
	 */
	private static boolean replaceTrueTypeFont(COSDictionary dict) {
		if (!COSName.FONT.equals(dict.getCOSName(COSName.TYPE))) {
			return false;
		}

		COSBase baseFont = dict.getItem(COSName.BASE_FONT);
		if (baseFont == null) {
			return false;
		}

		// Der Einfachheit halber nutzen wir die String-Inhalte zur Entscheidungsfindung
		String bfName = dict.getNameAsString(COSName.BASE_FONT);
		if (bfName == null) {
			return false;
		}
		
		String fontname = bfName.toLowerCase(java.util.Locale.ROOT);

		if (fontname.contains("liberationsans")) {
			// Bei LiberationSans wird ein String-basiertes Helvetica gesetzt
			return replaceWithHelvetica(dict, bfName);
		} else if (fontname.contains("pbuufu+roboto")) {
			// Wir puffern die originale COSName aus Schritt 1 wieder rein
			dict.clear();
			// After the clear, the dictionary keeps only the cached Roboto name. If none was
			// cached, it stays empty but still counts as changed.
			if (savedRobotoFont != null) {
				dict.setItem(COSName.BASE_FONT, savedRobotoFont);
			}
			return true;

		} else if (fontname.contains("glohwn+roboto")) {
			// Bold-Variante: nur BaseFont Roboto-Bold setzen
			dict.clear();
			dict.setItem(COSName.BASE_FONT, org.apache.pdfbox.cos.COSName.getPDFName("Roboto-Bold"));
			return true;

		} else if (fontname.contains("ppiawg+roboto")) {
			// Italic-Variante: nur BaseFont Roboto-Italic setzen
			dict.clear();
			dict.setItem(COSName.BASE_FONT, org.apache.pdfbox.cos.COSName.getPDFName("Roboto-Italic"));
			return true;
		}
		return false;
	}

	/**
	 * Italic is checked before bold, so "XYZ+LiberationSans-BoldItalic" becomes Helvetica-Italic
	 * and "XYZ+LiberationSans-Bold" becomes Helvetica-Bold; anything else becomes plain Helvetica.
	 * A name already containing "helvetica" is left unchanged.
	 */
	private static boolean replaceWithHelvetica(COSDictionary dict, String origBaseFont) {
		String lower = origBaseFont.toLowerCase(java.util.Locale.ROOT);
		if (lower.contains("helvetica")) {
			return false;
		}

		// This is read before the clear below, which would otherwise discard the encoding that is
		// put back afterwards.
		COSBase origEncoding = dict.getItem(COSName.ENCODING);

		String target;
		if (lower.contains("italic")) {
			target = "Helvetica-Italic";
		} else if (lower.contains("bold")) {
			target = "Helvetica-Bold";
		} else {
			target = "Helvetica";
		}

		dict.clear();
		dict.setItem(COSName.BASE_FONT, org.apache.pdfbox.cos.COSName.getPDFName(target));
		dict.setItem(COSName.SUBTYPE, org.apache.pdfbox.cos.COSName.getPDFName("TrueType"));

		if (origEncoding != null) {
			dict.setItem(COSName.ENCODING, origEncoding);
		}
		return true;
	}
}
