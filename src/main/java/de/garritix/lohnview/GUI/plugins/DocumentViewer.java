/*
 * Decrypts an encrypted PDF file, runs it through the font replacer and hands the bytes to the
 * inherited showPDF viewer. showFile calls decryptFile, which first tries the application-wide
 * SecureManager key and, after a padding failure, a key built from a user password held in secure.
 * Each failure type in showFile gets its own dialog. For a corrupt file the user may delete it;
 * for a wrong key the user gets a password prompt whose ActionListener is this class, and then
 * showFile calls itself again. pwDialog and secure are shared by showFile, decryptFile and
 * actionPerformed.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.secure.PasswordDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.PdfFontReplacer;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.log4j.Logger;

public class DocumentViewer extends LDPDFViewer implements ActionListener {

    private final Logger log = Logger.getLogger(getClass());
    /**
     * Created anew for each password prompt; actionPerformed reads the password from it, so it
     * must exist before any action event arrives.
     */
    private PasswordDialog pwDialog = null;
    /**
     * Key built from the user's password in actionPerformed; null means there is no such key, so
     * decryptFile reports a padding failure instead of trying it.
     */
    private LDSecureManager secure = null;

    /**
     * Lädt PDF Datei.
     *
     * @param file PDF Datei.
     */
    public void showFile(File file) {
        byte[] decBytes = null;

        try {
            // If only the font step below throws, decBytes already holds the decrypted bytes, and
            // they are still passed to the viewer at the end.
            decBytes = decryptFile(file);

            decBytes = PdfFontReplacer.replaceAllFonts(decBytes);

        } catch (FileNotFoundException e) {
            log.error(e);
            ErrorDialog errdialog = new ErrorDialog(file.getName() + " konnte nicht gefunden werden.\r\n"
                    + "Grund: Datei wurde wahrscheinlich manuell gelöscht oder\r\n"
                    + "       das Laufwerk ist nicht bereit.\r\n"
                    + "Lösung: Führen Sie die Aktualisierung durch.");
            errdialog.show();
        } catch (IllegalStateException e) {
            ErrorDialog errdialog = new ErrorDialog(file.getName() + " kann nicht angezeigt werden.\n\r" + e);
            errdialog.show();
            log.error(e);

        } catch (IllegalBlockSizeException e) {

            ConfirmDialog conf = new ConfirmDialog("Datei \"" + file + "\" ist beschädigt.\r\n Wollen Sie diese Datei löschen?",
                    "Warnung", 2);
            log.warn(file + " ist beschaedigt.");
            if (conf.getValue()) {
                if (file.delete()) {
                    log.info(file + " gelöscht");
                }
            }

        } catch (javax.crypto.BadPaddingException e) {
            // Dropping the password key means the next attempt uses only a newly entered password,
            // or fails again if none is entered.
            secure = null;
            ConfirmDialog err = new ConfirmDialog("Datei \"" + file.getName() + "\" kann nicht entschlüsselt werden.\r\n"
                    + "Grund: Passwort passt nicht.\r\n\r\n"
                    + "Wollen Sie es mit einem anderen Passwort versuchen?",
                    "Fehler",
                    0);

            if (err.getValue()) {

                // This object is the dialog's ActionListener, so confirming it runs
                // actionPerformed, which builds secure. The recursive showFile call relies on that
                // having happened; a wrong password lands here again, so the prompt repeats until
                // the user declines.
                pwDialog = new PasswordDialog(null, this, true);
                pwDialog.setVisible(true);
                showFile(file);

            } else {
                log.error(e);
            }

        } catch (KeyException e) {
            ErrorDialog errdialog = new ErrorDialog(file.getName() + " kann nicht angezeigt werden.\n\r" + e);
            errdialog.show();
            log.error(e);
        } catch (IOException e) {
            ConfirmDialog conf = new ConfirmDialog("Datei \"" + file + "\" ist beschädigt.\r\n Wollen Sie diese Datei löschen?",
                    "Warnung", 2);
            log.warn(file + " ist beschaedigt.");
            if (conf.getValue()) {
                if (file.delete()) {
                    log.info(file + " gelöscht");
                }
            }
        } catch (com.itextpdf.io.exceptions.IOException e) {
            // Einmal erneut versuchen
            try {
                // The retry is not covered by the handlers above: any failure is only logged, and
                // if just the font step fails, decBytes keeps the decrypted bytes.
                decBytes = decryptFile(file);
                decBytes = PdfFontReplacer.replaceAllFonts(decBytes);
            } catch (Exception e1) {
                log.error(e1);
            }
        }

        // After a successful recursive retry, the inner call has already shown the file while this
        // call's decBytes is still null, so the file is not shown twice.
        if (decBytes != null) {
            sendToViewer(file, decBytes);
        }
    }

    /**
     * Reads the whole file into memory and decrypts it with the shared SecureManager. On a padding
     * failure, which comes from a wrong key, it falls back to the password key if one exists and
     * reads the file a second time. Without a password key it throws a new BadPaddingException,
     * which showFile turns into a password prompt; a failure with the password key propagates the
     * same way.
     */
    private byte[] decryptFile(File file) throws IllegalStateException,
            IllegalBlockSizeException, javax.crypto.BadPaddingException, KeyException, IOException {
        byte[] decBytes = null;

        try {
            decBytes = SecureManager.getInstance().decrypt(FileHelper.getBytes(file));
        } catch (BadPaddingException e) {
            if (secure == null) {
                throw new javax.crypto.BadPaddingException();
            } else {
                decBytes = secure.decrypt(FileHelper.getBytes(file));
            }
        }

        return decBytes;
    }

    /**
     * Any exception from showPDF is logged and shown in an error dialog with the exception text,
     * so the caller of showFile never sees it.
     */
    private void sendToViewer(File pdfFile, byte[] decBytes) {
        if (decBytes != null) {

            try {
                showPDF(pdfFile, decBytes);

            } catch (Exception e1) {
                log.error(e1);
                ErrorDialog dialog = new ErrorDialog(e1.toString());
                dialog.show();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Replaces any earlier key. On failure secure is reset to null, so decryptFile treats it
        // as if no password key exists.
        secure = new LDSecureManager();
        try {
            secure.generateKey(pwDialog.getPassword());

        } catch (Exception e1) {
            secure = null;
            ErrorDialog errdialog = new ErrorDialog("Passwort ist falsch...");
            errdialog.show();
        }
        // The dialog is hidden whether or not the key could be built.
        pwDialog.setVisible(false);
    }
}
