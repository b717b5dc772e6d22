/*
 * Re-encrypts the archive from the old password to a new one, after first proving the old password
 * by decrypting the validation file with a key derived from it. The constructor does all the work.
 * It re-encrypts every .lde file under Lohnpaket and every .ind file under Index, showing progress
 * on the settings dialog's bar, and then the validation file. Only after that does it switch the
 * shared SecureManager key to the new password and re-import. Each file is decrypted with
 * SecureManager's current key and encrypted with a separate LDSecureManager keyed from the new
 * password, so the shared key must stay old until every file is done.
 */
package de.garritix.lohnview.secure;

import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.dialogs.PasswordChangedDialog;
import de.garritix.lohnview.GUI.dialogs.SettingsDialog;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Diese Klasse wird benutzt, um einwandfrei das Password zu ändern
 */
public class PasswordChanger {

    /**
     * Holds the key derived from the new password and is used only for encryption; decryption goes
     * through the SecureManager singleton.
     */
    private final LDSecureManager secure = new LDSecureManager();
    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * Assigned only after the old password passes the check; recrypt reads its progress bar, so
     * recrypt must not run before this is set.
     */
    private SettingsDialog stDialog = null;

    public PasswordChanger(char[] passOld, char[] passNew, SettingsDialog settingsDialog) {
        
    
    System.out.println("Password Changer started");
        // If the old password fails, the constructor does nothing else: no file is touched and the
        // key stays as it was.
        if (checkPassword(passOld)) {
            System.out.println("Password Changer runs");
            this.stDialog = settingsDialog;
            
            String root = Settings.getInstance().getProperty("dir.archive");

            List<File> files = new IoUtils().getFilesByExtension(new File(root + File.separator + "Lohnpaket"), "lde");
            //PDFs
            this.stDialog.getPasPrBarLable().setText("Schritt 1 von 2: Dokumente werden umcodiert...");
            // One step per file, so with 40 documents the bar runs from 1 to 40.
            stDialog.getPassPrBar().setMaximum(files.size());
            recrypt(passNew, files);
            log.debug("PDFs recrypting successful");

            //Index Files
            List<File> indexes = new IoUtils().getFilesByExtension(new File(root + File.separator + "Index"), "ind");
            this.stDialog.getPasPrBarLable().setText("Schritt 2 von 2: Indexdateien werden umcodiert...");
            stDialog.getPassPrBar().setMaximum(indexes.size());
            recrypt(passNew, indexes);
            log.debug("Indexes recrypting successful");
            
            //Password validation file
            if (!recryptFile(Settings.getInstance().getValidateFile(), passNew)) {
                // Without it the new password could not log in, so the key is not switched.
                ErrorDialog err = new ErrorDialog("Das Password für:" + "\n\r" + Settings.getInstance().getValidateFile().getAbsolutePath() + "\n\r" +
                        "konnte nicht geändert werden.");
                err.show();
                return;
            }
            
            try {
                // The key is switched only now because every recryptFile call above decrypts with
                // SecureManager's key, which has to remain the old one until then.
                SecureManager.getInstance().generateKey(passNew);
            } catch (NoSuchAlgorithmException e) {
                JOptionPane.showMessageDialog(null, "FATAL: Entschlüsseln der Dateien nicht möglich!\r\n" + "Grund:" +
                        " Algorithmus wurde nicht gefunden.\r\n" + "Lösung:" +
                        " Neuinstallation  könnte das Problem beheben.", "Fehler", 0);
                log.error(e);
            } catch (InvalidKeySpecException e) {
                log.error(e);
            }
            
            ImportController.getInstance().importFiles(null, true, true, false, true);
            
            PasswordChangedDialog dialog = new PasswordChangedDialog(new String(passNew));
            dialog.show();
        }
    }

    /**
     * Re-encrypts each file in list order and advances the progress bar before handling the file.
     * A failing file is reported in its own ErrorDialog and the loop moves on, so one bad file
     * does not stop the rest.
     */
    private void recrypt(char[] passNew, List<File> files) {
        //Counter
        int i = 0;

        for (Iterator iter = files.iterator(); iter.hasNext();) {

            //ProgresBar
            i++;
            stDialog.getPassPrBar().setValue(i);

            File file = (File) iter.next();
            if (!recryptFile(file, passNew)) {
                ErrorDialog err = new ErrorDialog("Das Password für:" + "\n\r" + file.getAbsolutePath() + "\n\r" +
                        "konnte nicht geändert werden.");
                err.show();
            }
        }
    }

    /**
     * Replaces the file's content with its bytes decrypted by the shared key and re-encrypted
     * under the new one. Returns true only after the whole result has been written, and false
     * after logging any of the caught failures.
     */
    private boolean recryptFile(final File file, char[] passNew) {

        try {

            // Re-derived from the same password for every file, so each call encrypts with the
            // same new key.
            secure.generateKey(passNew);

            // The file is read fully before the output stream opens, because opening a
            // FileOutputStream truncates the file.
            byte[] decryptedBytes = SecureManager.getInstance().decrypt(FileHelper.getBytes(file));
            byte[] encryptedBytes = secure.encrypt(decryptedBytes);
            // try-with-resources closes the stream even when write throws, and that IOException is
            // then logged below.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(encryptedBytes);
            }
            return true;
        
        } catch (IllegalBlockSizeException e) {
            log.error(e);
        } catch (BadPaddingException e) {
            log.error(e);
        } catch (KeyException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        } catch (NoSuchAlgorithmException e) {
            // This modal message can appear once per affected file, since recrypt calls this
            // method for each file.
            JOptionPane.showMessageDialog(null, "FATAL: Entschlüsseln der Dateien nicht möglich!\r\n" + "Grund:" +
                    " Algorithmus wurde nicht gefunden.\r\n" + "Lösung:" +
                    " Neuinstallation  könnte das Problem beheben.", "Fehler", 0);
            log.error(e);
        } catch (InvalidKeySpecException e) {
            log.error(e);
        }
        return false;
    }

    
    /**
     * Proves passOld by decrypting the validation file with a throwaway key. The decrypted bytes
     * are discarded; only success matters.
     */
    private boolean checkPassword(char[] passOld) {
        try {
            LDSecureManager secu =  new LDSecureManager();
            secu.generateKey(passOld);
            File testFile = Settings.getInstance().getValidateFile();
            
            // A missing validation file returns false silently, without the dialog shown for a
            // wrong password.
            if (!testFile.exists()){
                return false;
            }
            secu.decrypt(FileHelper.getBytes(testFile));
            return true;

        } catch (Exception e) {
            // Any exception, including a decryption failure caused by a wrong key, is reported as
            // an invalid password.
            ErrorDialog err = new ErrorDialog("Das angegebene Passwort ist ungültig");
            err.show();
        }
        return false;
    }

}
