/*
 * Changes the archive password by re-encrypting every stored file under a key derived from the new
 * password. The constructor first proves the old password by decrypting the validation file; if
 * that fails nothing else happens. It then rewrites all lde files under Lohnpaket and all ind
 * files under Index, updating the settings dialog's progress bar per file, and re-encrypts the
 * validation file. Each file is decrypted with the shared SecureManager, which must still hold the
 * old key, so that singleton is rekeyed only after every file is done. Finally files are
 * re-imported and the new password is shown.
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

public class PasswordChanger {
    private final LDSecureManager secure = new LDSecureManager();
    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * Assigned only after the old password checks out; recrypt reads it for the progress bar.
     */
    private SettingsDialog stDialog = null;

    public PasswordChanger(char[] passOld,char[] passNew, SettingsDialog settingsD) {
        System.out.println("Password Changer started");
        if (checkPassword(passOld)) {
        
            System.out.println("Password Changer runs");
            
            stDialog = settingsD;
            String root = Settings.getInstance().getProperty("dir.archive");
            // Both directories are resolved against the dir.archive setting.
            List files = new IoUtils().getFilesByExtension(new File(root+File.separator+"Lohnpaket"), "lde");
            stDialog.getPasPrBarLable().setText("Schritt 1 von 2: Dokumente werden umcodiert...");
            // The bar maximum equals the file count, matching the 1..n values recrypt sets.
            stDialog.getPassPrBar().setMaximum(files.size());
            recrypt(passNew, files);
            log.debug("PDFs recrypting successful");
            
            List indexes = new IoUtils().getFilesByExtension(new File(root+File.separator+"Index"), "ind");
            stDialog.getPasPrBarLable().setText("Schritt 2 von 2: Indexdateien werden umcodiert...");
            stDialog.getPassPrBar().setMaximum(indexes.size());
            recrypt(passNew, indexes);
            log.debug("Indexes recrypting successful"); 
         
            // The validation file is re-encrypted too, so a later checkPassword succeeds with the
            // new password.
            recryptFile(Settings.VALIDATE_FILE,passNew);
            try {
                // Rekeys the shared manager only now; doing it earlier would make recryptFile
                // decrypt with the new key and fail on every file.
                SecureManager.getInstance().generateKey(passNew); 
            } catch (NoSuchAlgorithmException e) {
                JOptionPane.showMessageDialog(null,
                "FATAL: Entschlüsseln der Dateien nicht möglich!\r\n" +
                "Grund: Algorithmus wurde nicht gefunden.\r\n" +
                "Lösung: Neuinstallation  könnte das Problem beheben.",
                "Fehler", JOptionPane.ERROR_MESSAGE);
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
     * Processes files in list order; a file that fails gets its own error dialog and the loop goes
     * on with the rest.
     */
    private void recrypt(char[] passNew, List files) {
        int i = 0;
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            // The counter is raised before setValue, so with 3 files the bar shows 1, 2, 3 and
            // ends at its maximum.
            i++;
            stDialog.getPassPrBar().setValue(i);
            File file = (File) iter.next();
            
            if (!recryptFile(file,passNew))
            {
                ErrorDialog err = new ErrorDialog("Das Password für:\n\r"+file.getAbsolutePath()+"\n\r" +
                                                                    "konnte nicht geändert werden.");
                err.show();
            }
        }
    }
    
    /**
     * Reads the whole file, decrypts it with the shared manager's current key, encrypts the
     * plaintext with the new key and overwrites the file in place; returns false on any listed
     * failure.
     */
    private boolean recryptFile(File file, char[] passNew) {
        try {
            // Re-derives the new key on every call; the private manager is never used for
            // decryption.
            secure.generateKey(passNew);
            byte[] decryptedBytes = SecureManager.getInstance().decrypt(FileHelper.getBytes(file));
            byte[] encryptedBytes = secure.encrypt(decryptedBytes);
            FileOutputStream out;
            
            out = new FileOutputStream(file);
            
            out.write(encryptedBytes);
            out.close();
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
            JOptionPane.showMessageDialog(null,
            "FATAL: Entschlüsseln der Dateien nicht möglich!\r\n" +
            "Grund: Algorithmus wurde nicht gefunden.\r\n" +
            "Lösung: Neuinstallation  könnte das Problem beheben.",
            "Fehler", JOptionPane.ERROR_MESSAGE);
        log.error(e);
        } catch (InvalidKeySpecException e) {
            log.error(e);
        } 
        return false;
    }  

    /**
     * A fresh manager keyed from the old password must decrypt the validation file; any exception
     * counts as a wrong password and shows an error.
     */
    private boolean checkPassword(char[] passOld) {
        try {
            LDSecureManager secu = new LDSecureManager();
            secu.generateKey(passOld);
            File testFile = Settings.VALIDATE_FILE;
            // A missing validation file returns false without any message.
            if (!testFile.exists())
                return false;
            secu.decrypt(FileHelper.getBytes(testFile));
            return true;
        } catch (Exception e) {
            ErrorDialog err = new ErrorDialog("Das angegebene Passwort ist ungültig");
            err.show();
            return false;
        }
        
    }
    
    
}
