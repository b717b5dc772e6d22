/*
 * Rewrites a PDF so that its text is drawn with the four Helvetica faces from the Standard 14
 * fonts, and returns the saved result as bytes. For each page, the code adds the Helvetica faces
 * to the page resources and then walks the form XObjects depth-first, adding the faces to each
 * form's resources and rewriting the form's content. Last, it rewrites the page's own content.
 * Content rewriting replaces the resource name in every well-formed Tf with the Helvetica face
 * whose style matches the old font's name. It re-encodes shown strings through Unicode and keeps
 * the q/Q nesting of font state. Two identity-keyed structures are shared across all pages of one
 * call: a visited set for forms and a cache of added fonts per resources dictionary. Any failure
 * returns the input bytes unchanged.
 */
package de.garritix.lohnview.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

/**
 * Stateless utility: every structure it uses lives only for one call of
 * replaceAllFontsWithHelvetica.
 */
public class PdfFontReplacer {
    private static final Logger log = Logger.getLogger(PdfFontReplacer.class);

    /**
     * Uebernahme eines beliebigen PDFs und daraus Erstellung eines Ausgangsdokuments
     * mit Helvetica Schrift
     * 
     */
    public static byte[] replaceAllFontsWithHelvetica(byte[] pdfBytes) throws IOException {
        // Loading failures also land in the catch below, so an unparsable input comes back as it
        // was; the document is closed on every path by the try-with-resources.
        try (PDDocument doc = Loader.loadPDF(pdfBytes)) {

            // Verhindert Doppel-Bearbeitung (Shared XObjects)
            final Set<COSBase> visitedXObjects = Collections.newSetFromMap(new IdentityHashMap<>());

            // Cache: pro Resources-Dict genau ein Satz ersetzter Fonts (und Ref-Namen)
            final Map<COSDictionary, HelveticaRefs> helvCache = new IdentityHashMap<>();

            for (PDPage page : doc.getPages()) {
                PDResources pageRes = page.getResources();
                // A page without resources gets an empty dictionary, so the Helvetica fonts have a
                // /Font dictionary to be added to.
                if (pageRes == null) {
                    pageRes = new PDResources();
                    page.setResources(pageRes);
                }

                // Page-Resources: Helvetica sicherstellen
                HelveticaRefs helv = ensureHelveticaFonts(pageRes, helvCache);

                // FormXObjects rekursiv: Helvetica sicherstellen + content stream umschreiben
                rewriteFormXObjectsRecursive(pageRes, visitedXObjects, helvCache);

                // Page content stream umschreiben (nutzt Helvetica in Page-Resources)
                byte[] content = readAll(page.getContents());
                // getContents yields all content streams of a page as one input, so the rewrite
                // produces one stream that replaces them all; a null input becomes an empty byte
                // array.
                byte[] newContent = rewriteContentStream(content, pageRes, helv);

                // Neue PDStream schreiben
                PDStream newStream = new PDStream(doc);
                // The new stream is Flate-compressed, and setContents then replaces whatever
                // single stream or array the page had before.
                try (OutputStream os = newStream.createOutputStream(COSName.FLATE_DECODE)) {
                    os.write(newContent);
                }
                page.setContents(newStream);
            }

            // Saving happens only after every page has been rewritten; an exception in any page
            // skips it and returns the original.
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                doc.save(bos);
                return bos.toByteArray();
            }
        } catch (Throwable t) {
            // Fail-safe: Original bleibt erhalten.
            log.warn("Font-Ersetzung (alle->Helvetica) fehlgeschlagen; Original-PDF wird unveraendert verwendet. " + t);
            // This is the same array the caller passed in; the catch also covers Errors, because
            // it catches Throwable.
            return pdfBytes;
        }
    }

    /**
     * Visits every XObject name in one resources scope; images and other non-form XObjects are
     * skipped. For each form, nested forms are handled before the form's own content is rewritten.
     */
    private static void rewriteFormXObjectsRecursive(PDResources resources, Set<COSBase> visited,
                                                    Map<COSDictionary, HelveticaRefs> cache) throws IOException {
        for (COSName xName : resources.getXObjectNames()) {
            PDXObject xobj;
            try {
                xobj = resources.getXObject(xName);
            } catch (Exception e) {
                // An XObject that cannot be loaded is skipped, so the rest of this scope is still
                // processed.
                continue; // defekte referenz: ignorieren
            }

            if (!(xobj instanceof PDFormXObject)) {
                continue;
            }

            PDFormXObject form = (PDFormXObject) xobj;
            // add returns false when the form was already seen, which also stops cycles of forms
            // that refer to each other.
            if (!visited.add(form.getCOSObject())) {
                continue;
            }

            PDResources xRes = form.getResources();
            if (xRes == null) {
                // A form without its own resources uses the enclosing scope; here the cache
                // returns the Helvetica names already added there, and the recursive call on the
                // same scope ends because its forms are already in the visited set.
                xRes = resources;
            }

            HelveticaRefs helv = ensureHelveticaFonts(xRes, cache);

            // Erst verschachtelte Forms im XObject-Resources Scope
            rewriteFormXObjectsRecursive(xRes, visited, cache);

            // Dann den Content des Form XObjects
            byte[] content = readAll(form.getContentStream().createInputStream());
            // Font names in the form's content are resolved and replaced in the form's scope,
            // xRes, not the page's scope.
            byte[] rewritten = rewriteContentStream(content, xRes, helv);

            // The new data goes into the existing form stream object, so its other dictionary
            // entries such as BBox stay as they were.
            COSStream cs = form.getCOSObject();
            try (OutputStream os = cs.createOutputStream(COSName.FLATE_DECODE)) {
                os.write(rewritten);
            }
            // Entferne DecodeParms, da der Stream jetzt neu mit FlateDecode geschrieben ist.
            cs.removeItem(COSName.DECODE_PARMS);
        }
    }

    /**
     * Parses the content into tokens and buffers operands until the next operator. It emits the
     * rewritten operands and the operator, and serializes the token list again. Font state follows
     * the order of the tokens: every Tf sets both the source font and the target font, and later
     * string operators use them.
     */
    private static byte[] rewriteContentStream(byte[] contentBytes, PDResources resources, HelveticaRefs helv)
            throws IOException {

        PDFStreamParser parser = new PDFStreamParser(contentBytes);
        // The token list holds operands and Operator objects in stream order, with each operator
        // after its operands.
        List<Object> tokens = parser.parse();

        List<Object> out = new ArrayList<>(tokens.size() + 16);
        List<COSBase> operands = new ArrayList<>();

        PDFont currentSourceFont = null;

        // Start: Regular
        COSName currentTargetName = helv.regularName;
        // Until the first Tf, currentSourceFont is null, so recodeStringIfPossible leaves those
        // strings unchanged.
        PDFont currentTargetFont = helv.regular;

        // The font belongs to the graphics state: q saves it and Q restores it.
        Deque<Object[]> savedFonts = new ArrayDeque<>();

        for (Object tok : tokens) {
            if (!(tok instanceof Operator)) {
                // Anything that is not an operator is kept as an operand of the next operator.
                operands.add((COSBase) tok);
                continue;
            }

            Operator op = (Operator) tok;
            String op1 = op.getName();

            switch (op1) {
                case "Tf": {
                    // Operatoren duerfen nicht verloren gehen!
                    // <resourceName> <size> Tf
                    // Der Resource-Name wird durch den passenden Helvetica-Schnitt ersetzt
                    if (operands.size() >= 2 && operands.get(0) instanceof COSName) {
                        // Example: a font whose name is "Arial-BoldItalicMT" matches both "bold"
                        // and "italic", so the operator becomes boldItalicName with the original
                        // size; "ArialMT" maps to regularName. Only the name and the size are
                        // emitted.
                        COSName srcName = (COSName) operands.get(0);
                        COSBase size = operands.get(1);

                        // The font is looked up in the current scope; when that fails, the source
                        // font is null and strings until the next Tf are not recoded.
                        currentSourceFont = safeGetFont(resources, srcName);

                        boolean[] style = detectStyle(currentSourceFont, srcName);
                        if (style[0] && style[1]) {
                            currentTargetName = helv.boldItalicName;
                            currentTargetFont = helv.boldItalic;
                        } else if (style[0]) {
                            currentTargetName = helv.boldName;
                            currentTargetFont = helv.bold;
                        } else if (style[1]) {
                            currentTargetName = helv.italicName;
                            currentTargetFont = helv.italic;
                        } else {
                            currentTargetName = helv.regularName;
                            currentTargetFont = helv.regular;
                        }

                        out.add(currentTargetName); // <-- entscheidender Punkt
                        out.add(size);
                        out.add(op);
                    } else {
                        // When the operands are not a name and a size, they pass through as they
                        // are, and the font state of the previous Tf stays in effect.
                        out.addAll(operands);
                        out.add(op);
                    }
                    break;
                }

                case "Tj": {
                    // (string) Tj
                    for (COSBase o : operands) {
                        // Non-string operands pass through unchanged; each string is decoded with
                        // the old font and encoded for the current Helvetica face.
                        out.add(o instanceof COSString
                                ? recodeStringIfPossible((COSString) o, currentSourceFont, currentTargetFont)
                                : o);
                    }
                    out.add(op);
                    break;
                }

                case "TJ": {
                    // [(string1) -120 (string2)] TJ
                    for (COSBase o : operands) {
                        if (o instanceof COSArray) {
                            // A fresh array is built, so the parsed token is not modified; kerning
                            // numbers are copied in their places between the strings.
                            COSArray arr = (COSArray) o;
                            COSArray newArr = new COSArray();
                            for (COSBase e : arr) {
                                if (e instanceof COSString) {
                                    newArr.add(recodeStringIfPossible((COSString) e, currentSourceFont, currentTargetFont));
                                } else {
                                    newArr.add(e);
                                }
                            }
                            out.add(newArr);
                        } else {
                            out.add(o);
                        }
                    }
                    out.add(op);
                    break;
                }

                case "'": {
                    // (string) '
                    for (COSBase o : operands) {
                        out.add(o instanceof COSString
                                ? recodeStringIfPossible((COSString) o, currentSourceFont, currentTargetFont)
                                : o);
                    }
                    out.add(op);
                    break;
                }

                case "\"": {
                    // aw ac (string) "
                    for (COSBase o : operands) {
                        // The spacing operands aw and ac are numbers and pass through; only the
                        // string is recoded.
                        out.add(o instanceof COSString
                                ? recodeStringIfPossible((COSString) o, currentSourceFont, currentTargetFont)
                                : o);
                    }
                    out.add(op);
                    break;
                }

                case "q": {
                    // The pushed triple is restored by the matching Q, so a Tf inside q…Q does not
                    // leak out to the text after it.
                    savedFonts.push(new Object[] { currentSourceFont, currentTargetName, currentTargetFont });
                    out.addAll(operands);
                    out.add(op);
                    break;
                }

                case "Q": {
                    // A Q without a matching q leaves the current font state as it is.
                    if (!savedFonts.isEmpty()) {
                        Object[] saved = savedFonts.pop();
                        currentSourceFont = (PDFont) saved[0];
                        currentTargetName = (COSName) saved[1];
                        currentTargetFont = (PDFont) saved[2];
                    }
                    out.addAll(operands);
                    out.add(op);
                    break;
                }

                default:
                    // Alles andere bleibt wie es ist
                    out.addAll(operands);
                    out.add(op);
                    break;
            }

            // Operands belong to exactly one operator, so the buffer starts empty for the next
            // one.
            operands.clear();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(contentBytes.length + 256);
        ContentStreamWriter writer = new ContentStreamWriter(baos);
        writer.writeTokens(out);
        return baos.toByteArray();
    }

    /**
     * Returns the original whenever it cannot produce a full mapping. This happens without a
     * source or target font, when any code has no Unicode mapping, or when encode or decode
     * throws, for example on a character the target cannot encode.
     */
    private static COSString recodeStringIfPossible(COSString original, PDFont source, PDFont target) {
        if (source == null || target == null) {
            return original;
        }
        try {
            byte[] in = original.getBytes();

            StringBuilder unicode = new StringBuilder();
            InputStream is = new ByteArrayInputStream(in);

            while (is.available() > 0) {
                // readCode consumes as many bytes as the source font uses for one code, so
                // multi-byte encodings are decoded code by code rather than byte by byte.
                int code = source.readCode(is);
                String u = source.toUnicode(code);
                if (u == null) {
                    // Fail-safe: wir koennen nicht sauber remappen -> Original bleibt
                    return original;
                }
                unicode.append(u);
            }

            // Unicode-Text mit dem Ziel-Font neu kodieren
            byte[] bytes = target.encode(unicode.toString());
            COSString s = new COSString(bytes);
            // Hex form writes the new bytes as <…> in the content stream.
            s.setForceHexForm(true);
            return s;
        } catch (Exception e) {
            log.warn("Failed to recode string, keeping original. " + e.getMessage());
            return original;
        }
    }

    /**
     * Returns null for a missing name or a font that fails to load, and the callers treat null as
     * "do not recode".
     */
    private static PDFont safeGetFont(PDResources resources, COSName name) {
        if (name == null) return null;
        try {
            return resources.getFont(name);
        } catch (Exception e) {
            log.warn("Could not load font " + name + ". " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns {bold, italic}. The font's own name is used when available; otherwise the resource
     * name is used, for example "F1", which matches neither. "black" counts as bold and "oblique"
     * as italic, so "Helvetica-Oblique" yields {false, true}.
     */
    private static boolean[] detectStyle(PDFont src, COSName resName) {
        String name = null;
        if (src != null) {
            try {
                name = src.getName();
            } catch (Exception e) {
                name = null;
            }
        }
        if (name == null || name.isEmpty()) {
            name = (resName != null) ? resName.getName() : "";
        }
        String n = name.toLowerCase(Locale.ROOT);

        boolean bold = n.contains("bold") || n.contains("black");
        boolean italic = n.contains("italic") || n.contains("oblique");
        return new boolean[] { bold, italic };
    }

    /**
     * Adds the four Helvetica faces to a resources dictionary once and returns their font objects
     * and resource names.
     */
    private static HelveticaRefs ensureHelveticaFonts(PDResources res, Map<COSDictionary, HelveticaRefs> cache) {
        COSDictionary key = res.getCOSObject();
        HelveticaRefs cached = cache.get(key);
        if (cached != null) {
            return cached;
        }

        PDFont regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDFont bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        PDFont italic = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);
        PDFont boldItalic = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE);

        // res.add(...) setzt sie in /Font und liefert deren (ggf. erzeugte) Ressourcennamen.
        COSName regularName = res.add(regular);
        COSName boldName = res.add(bold);
        COSName italicName = res.add(italic);
        COSName boldItalicName = res.add(boldItalic);

        HelveticaRefs refs = new HelveticaRefs(
                regular, bold, italic, boldItalic,
                regularName, boldName, italicName, boldItalicName
        );
        // A later call with the same dictionary returns these names instead of adding four more
        // fonts.
        cache.put(key, refs);
        return refs;
    }

    /**
     * The font objects are used for encoding strings, and the names are what the rewritten Tf
     * operators refer to in one resources dictionary.
     */
    private static final class HelveticaRefs {
        final PDFont regular;
        final PDFont bold;
        final PDFont italic;
        final PDFont boldItalic;

        final COSName regularName;
        final COSName boldName;
        final COSName italicName;
        final COSName boldItalicName;

        HelveticaRefs(PDFont regular, PDFont bold, PDFont italic, PDFont boldItalic,
                      COSName regularName, COSName boldName, COSName italicName, COSName boldItalicName) {
            this.regular = regular;
            this.bold = bold;
            this.italic = italic;
            this.boldItalic = boldItalic;
            this.regularName = regularName;
            this.boldName = boldName;
            this.italicName = italicName;
            this.boldItalicName = boldItalicName;
        }
    }

    /**
     * Reads the stream to its end and closes it; a null stream gives an empty array, which
     * rewrites to empty content.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        if (is == null) {
            return new byte[0];
        }
        try (InputStream in = is) {
            return in.readAllBytes();
        }
    }
}
